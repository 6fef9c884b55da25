package com.squareup.okhttp;

import java.io.IOException;
import java.net.Proxy;

/**
 * Stand-in for OkHttp's client under its shortened name u: an OkHttpClient whose authenticator
 * hands each challenge to the authenticator in field p, if one is set.
 */
public class u extends OkHttpClient {
    /**
     * Answers server and proxy challenges; null answers none.
     */
    public b p;

    public u() {
        setAuthenticator(new Authenticator() {
            @Override
            public Request authenticate(Proxy proxy, Response response) throws IOException {
                b authenticator = p;
                return authenticator == null ? null : unwrap(authenticator.a(proxy, new y(response)));
            }

            @Override
            public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
                b authenticator = p;
                return authenticator == null ? null : unwrap(authenticator.b(proxy, new y(response)));
            }
        });
    }

    private static Request unwrap(w request) {
        return request == null ? null : request.request;
    }
}
