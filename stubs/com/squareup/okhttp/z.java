package com.squareup.okhttp;

import java.io.IOException;

/**
 * Stand-in for OkHttp's ResponseBody under its shortened name z, wrapping the body of a real call:
 * e() reads its bytes, c() its byte stream, a() gives its media type (null when the answer names
 * none).
 */
public final class z {
    private final ResponseBody body;

    public z(ResponseBody body) {
        this.body = body;
    }

    public byte[] e() throws IOException {
        return body.bytes();
    }

    public java.io.InputStream c() {
        try {
            return body.byteStream();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public s a() {
        MediaType type = body.contentType();
        return type == null ? null : new s(type);
    }

    public void close() throws IOException {
        body.close();
    }
}
