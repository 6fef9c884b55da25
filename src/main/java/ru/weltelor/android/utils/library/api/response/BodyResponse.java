/*
 * Holds an HTTP response body, given either as an OkHttp ResponseBody or as a plain InputStream,
 * and turns it into a String on demand. readBody decodes the body once and caches the result,
 * closeStreams releases whichever source was given, and the two setters record the protocol and
 * status code of the request that produced it.
 */
package ru.weltelor.android.utils.library.api.response;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.internal.Util;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public abstract class BodyResponse implements ApiResponse {
    /**
     * Package-private so classes in this package, such as ApplicationResponse, can read the raw
     * body directly.
     */
    ResponseBody rawResponse;
    private InputStream stream;
    private String body;
    /**
     * Set once both sources are closed, so later closeStreams calls do nothing.
     */
    private boolean closed = false;

    public Protocol protocol;
    public int statusCode;
    /**
     * The answer's headers, set by ApiExecutor.
     */
    public Headers headers;

    public BodyResponse(ResponseBody rawResponse) {
        this.rawResponse = rawResponse;
    }

    @Deprecated
    protected BodyResponse(InputStream stream) {
        this.stream = stream;
    }

    /**
     * Decodes on the first call and returns the cached string afterwards; with neither source
     * given it yields an empty string.
     */
    public final String readBody() throws IOException {
        if (body == null) {
            if (rawResponse != null) {
                byte[] bytes = rawResponse.bytes();
                MediaType contentType = rawResponse.contentType();
                // Charset from the content type, UTF-8 when none is given
                Charset charset = Util.UTF_8;
                if (contentType != null && contentType.charset() != null) {
                    charset = contentType.charset();
                }
                body = new String(bytes, charset.name());
            } else if (stream != null) {
                InputStreamReader reader = new InputStreamReader(stream);
                BufferedReader bufferedReader = new BufferedReader(reader);
                String line;
                StringBuilder builder = new StringBuilder();
                // readLine strips line terminators, so a multi-line stream is joined with no line
                // breaks, e.g. "a\nb" becomes "ab".
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
                body = builder.toString();
            } else {
                body = "";
            }
        }
        return body;
    }

    protected final void closeStreams() {
        try {
            if (!closed) {
                if (rawResponse != null) {
                    rawResponse.close();
                }
                if (stream != null) {
                    stream.close();
                }
                closed = true;
            }
        } catch (IOException e) {
            // On a close failure the error is only printed and closed stays false, so a later call
            // tries to close again.
            e.printStackTrace();
        }
    }

    @Override
    public final void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public final void setStatusCode(int code) {
        this.statusCode = code;
    }
}
