/*
 * Turns a Request into an OkHttp call, runs it synchronously on the calling thread, and hands the
 * body to the request to build its response object. Query parameters go on the URL, and a POST
 * body is form-encoded, or multipart when files are attached, with optional upload progress. After
 * a successful read the checker inspects StatusResponse results, so error answers surface as its
 * exceptions. Cancelling by tag turns any failure of a cancelled call into
 * RequestCancelledException.
 */
package ru.weltelor.android.utils.library.api;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import ru.weltelor.android.utils.library.api.progress.ProgressCallback;
import ru.weltelor.android.utils.library.api.request.Request;
import ru.weltelor.android.utils.library.api.response.BodyResponse;
import ru.weltelor.android.utils.library.api.response.RequestCancelledException;
import ru.weltelor.android.utils.library.api.response.ResponseMetadata;
import ru.weltelor.android.utils.library.api.response.ServiceUnavailableException;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

/**
 * Sends requests on one OkHttp client and builds their response objects. Every StatusResponse is
 * passed to the checker, which throws on an error answer; executors made by withChecker share the
 * client, so its cookies, authenticator and running calls.
 */
public class ApiExecutor {

    /**
     * Checks a parsed answer; throws on an error code and returns true otherwise.
     */
    public interface ResultHandler {
        boolean handle(StatusResponse response) throws Exception;
    }

    public final OkHttpClient client;
    /**
     * May be null, in which case nothing is checked.
     */
    private final ResultHandler checker;
    private final String userAgent;

    public ApiExecutor(OkHttpClient client, ResultHandler checker, String userAgent) {
        this.client = client;
        this.checker = checker;
        this.userAgent = userAgent;
    }

    /**
     * An executor on a client of its own, with no User-Agent of the app.
     */
    public ApiExecutor(ResultHandler checker) {
        this(HttpClientFactory.createClient(), checker, null);
    }

    /**
     * Same client and user agent; null checks nothing.
     */
    public ApiExecutor withChecker(ResultHandler checker) {
        return new ApiExecutor(client, checker, userAgent);
    }

    public <T> T execute(Request request, Class<T> responseClass) throws Exception {
        return execute(request, responseClass, null);
    }

    public <T> T executeWithProgress(Request request, Class<T> responseClass, ProgressCallback progress) throws Exception {
        return execute(request, responseClass, progress);
    }

    /**
     * Sends the request and returns the response object its parseResponse builds, with the status
     * code and protocol recorded on it.
     *
     * @throws ServiceUnavailableException when the HTTP status is not a success
     * @throws RequestCancelledException  when the request was cancelled by its tag
     */
    public <T> T execute(Request request, Class<T> responseClass, ProgressCallback progress) throws Exception {
        Call call = client.newCall(build(request, progress));
        ResponseMetadata result;
        try {
            // Blocks the calling thread until the response arrives, so this must not run on the
            // Android main thread.
            Response response = call.execute();
            if (!response.isSuccessful()) {
                // Closing the unread body releases the connection before the exception is thrown.
                response.body().close();
                // Thrown inside the try, so if the call was cancelled meanwhile it is wrapped into
                // RequestCancelledException instead.
                throw new ServiceUnavailableException(response.code(), response.message());
            }
            // The request decides how the body is read and which response type it becomes.
            result = request.readResponse(response.body());
            result.setStatusCode(response.code());
            result.setProtocol(response.protocol());
            // Only BodyResponse results keep the response headers.
            if (result instanceof BodyResponse) {
                ((BodyResponse) result).headers = response.headers();
            }
        } catch (Exception e) {
            // Reading the body of a cancelled call fails too, also inside a response constructor
            // that a request calls by reflection.
            if (call.isCanceled()) {
                throw new RequestCancelledException(e);
            }
            // Any other failure, including a network error of a call that was not cancelled,
            // passes through unchanged.
            throw e;
        }
        // Runs outside the try, so a checker exception is never mistaken for a cancellation.
        if (checker != null && result instanceof StatusResponse) {
            // The returned boolean is ignored; only a thrown exception stops the result.
            checker.handle((StatusResponse) result);
        }
        // If responseClass does not match what the request built, the cast throws
        // ClassCastException.
        return responseClass.cast(result);
    }

    /**
     * Cancels the running requests with this tag; they end in RequestCancelledException.
     */
    public void cancel(Object tag) {
        client.cancel(tag);
    }

    private com.squareup.okhttp.Request build(Request request, ProgressCallback progress) {
        // request.url must parse as an http or https URL, because HttpUrl.parse returns null
        // otherwise.
        HttpUrl.Builder url = HttpUrl.parse(request.url).newBuilder();
        // Query parameters are added for every method, POST included, and a null value becomes an
        // empty string.
        for (Pair<String, String> pair : request.getParams()) {
            url.addQueryParameter(pair.first, value(pair.second));
        }
        // The request's tag is what cancel(tag) matches.
        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder()
                .url(url.build())
                .tag(request.getTag());
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        // Any other method leaves the builder at its default GET, with no body.
        if (request.method == Request.POST) {
            RequestBody body;
            // Without files the body params go form-encoded; with files everything goes multipart.
            if (request.getFiles().isEmpty()) {
                FormEncodingBuilder form = new FormEncodingBuilder();
                for (Pair<String, String> pair : request.getBodyParams()) {
                    form.add(pair.first, value(pair.second));
                }
                body = form.build();
            } else {
                MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
                for (Pair<String, String> pair : request.getBodyParams()) {
                    multipart.addFormDataPart(pair.first, value(pair.second));
                }
                for (Request.FilePart file : request.getFiles()) {
                    // file.mimeType must be a valid media type, and the part streams the file
                    // itself.
                    RequestBody part = RequestBody.create(MediaType.parse(file.mimeType), file.file);
                    // Each file gets its own progress wrapper, so progress is reported per file,
                    // against that file's length.
                    multipart.addFormDataPart(file.name, file.file.getName(),
                            progress != null ? new ProgressBody(part, progress) : part);
                }
                body = multipart.build();
            }
            builder.post(body);
        }
        return builder.build();
    }

    private static String value(String value) {
        // Maps null to an empty string so that each parameter is still sent by name.
        return value != null ? value : "";
    }

    /**
     * Counts the bytes of a file as they are written to the connection, and reports them on the
     * main thread, where the callbacks show them.
     */
    private static final class ProgressBody extends RequestBody {
        /**
         * One handler serves all bodies, and callbacks run on the main looper after the write,
         * possibly after execute has returned.
         */
        private static final Handler MAIN = new Handler(Looper.getMainLooper());
        private final RequestBody body;
        private final ProgressCallback progress;

        ProgressBody(RequestBody body, ProgressCallback progress) {
            this.body = body;
            this.progress = progress;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Taken from the wrapped body, so total is the file's length.
            final long total = contentLength();
            // The counter sits under the buffer, so it counts bytes as they reach the connection's
            // sink; each writeTo makes a fresh counter, so a body written again restarts at zero.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long done;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    done += byteCount;
                    // A final copy, so each posted callback reports the count at its own write:
                    // writes of 8192, 8192 and 4096 bytes of a 20480-byte file report 8192, 16384
                    // and 20480 of 20480.
                    final long sent = done;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.onProgress(sent, total);
                        }
                    });
                }
            });
            body.writeTo(counting);
            // Without this flush the last buffered bytes would neither reach the connection nor be
            // counted.
            counting.flush();
        }
    }
}
