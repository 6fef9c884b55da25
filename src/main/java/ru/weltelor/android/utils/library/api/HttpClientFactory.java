/*
 * Builds one OkHttp client with fixed timeouts and an interceptor that can point every request at
 * another server. Requests pass through the interceptor before they reach the network. The
 * interceptor reads auto.server anew on each request, so setting or clearing the property takes
 * effect on the next call without a new client.
 */
package ru.weltelor.android.utils.library.api;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

/**
 * Makes the OkHttp client that the executors share.
 */
public final class HttpClientFactory {

    /**
     * While the system property auto.server holds a URL (e.g. http://127.0.0.1:8089), every
     * request of the client goes to its scheme, host and port, keeping path and query.
     */
    public static OkHttpClient createClient() {
        // Timeouts: 15 seconds to connect, and 30 seconds each for reading and for writing.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // An unset or empty property sends the request unchanged.
                String server = System.getProperty("auto.server");
                if (server == null || server.isEmpty()) {
                    return chain.proceed(request);
                }
                // Only scheme, host and port are taken from the property: a request for
                // /items?id=5 keeps that path and query on the new server. HttpUrl gives a URL
                // with no port the scheme's default port, so that port is used.
                HttpUrl target = HttpUrl.parse(server);
                HttpUrl url = request.httpUrl().newBuilder()
                        .scheme(target.scheme())
                        .host(target.host())
                        .port(target.port())
                        .build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        });
        return client;
    }

    /**
     * Keeps the client's cookies in a new CookieManager with this policy.
     */
    public static void setCookiePolicy(OkHttpClient client, CookiePolicy policy) {
        // A null store makes CookieManager keep cookies in memory. Each call installs a new
        // manager and store, so cookies held by the previous handler are no longer used.
        client.setCookieHandler(new CookieManager(null, policy));
    }
}
