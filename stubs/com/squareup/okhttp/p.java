package com.squareup.okhttp;

/**
 * Stand-in for OkHttp's Protocol under its shortened name p: a(protocol) gives the form that
 * responses record.
 */
public final class p {
    private final Protocol protocol;

    private p(Protocol protocol) {
        this.protocol = protocol;
    }

    public static p a(Protocol protocol) {
        return new p(protocol);
    }
}
