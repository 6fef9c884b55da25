package com.squareup.okhttp;

/**
 * Stand-in for OkHttp's Credentials under its shortened name l: a(user, password) is the value of
 * a basic Authorization header.
 */
public final class l {
    private l() {
    }

    public static String a(String user, String password) {
        return Credentials.basic(user, password);
    }
}
