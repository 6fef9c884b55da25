package com.squareup.okhttp;

import java.io.IOException;
import java.net.Proxy;

/**
 * Stand-in for OkHttp's Authenticator under its shortened name b, as u consults it: a answers a
 * server's challenge, b a proxy's; each returns the request to retry with, or null to give up.
 */
public interface b {
    w a(Proxy proxy, y response) throws IOException;

    w b(Proxy proxy, y response) throws IOException;
}
