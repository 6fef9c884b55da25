package com.squareup.okhttp;

/**
 * Stand-in for OkHttp's Request under its shortened name w, wrapping the real request.
 * b() gives a builder of a copy: a(name, value) sets a header, a() builds it.
 */
public final class w {
    final Request request;

    w(Request request) {
        this.request = request;
    }

    public Builder b() {
        return new Builder(request.newBuilder());
    }

    /**
     * Stands in for Request.Builder.
     */
    public static final class Builder {
        private final Request.Builder builder;

        Builder(Request.Builder builder) {
            this.builder = builder;
        }

        public Builder a(String name, String value) {
            builder.header(name, value);
            return this;
        }

        public w a() {
            return new w(builder.build());
        }
    }
}
