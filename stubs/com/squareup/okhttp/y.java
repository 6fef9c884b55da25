package com.squareup.okhttp;

/**
 * Stand-in for OkHttp's Response under its shortened name y, as an authenticator sees it: field a
 * is the request that got the answer.
 */
public final class y {
    public final w a;

    y(Response response) {
        this.a = new w(response.request());
    }
}
