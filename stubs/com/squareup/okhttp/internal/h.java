package com.squareup.okhttp.internal;

import java.nio.charset.Charset;

/**
 * Stand-in for OkHttp's internal Util under its shortened name h: c is the UTF-8 charset.
 */
public final class h {
    public static final Charset c = Util.UTF_8;

    private h() {
    }
}
