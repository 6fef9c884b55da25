package com.squareup.okhttp;

import java.nio.charset.Charset;

/**
 * Stand-in for OkHttp's MediaType under its shortened name s: field b is the name of its charset,
 * or null when it names none.
 */
public final class s {
    public final String b;

    s(MediaType type) {
        Charset charset = type.charset();
        this.b = charset == null ? null : charset.name();
    }
}
