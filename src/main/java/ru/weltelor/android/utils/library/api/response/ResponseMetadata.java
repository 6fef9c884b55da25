/*
 * Lets the request runner record a response's status code and protocol.
 */
package ru.weltelor.android.utils.library.api.response;

import com.squareup.okhttp.Protocol;

public interface ResponseMetadata {
    void setStatusCode(int code);

    void setProtocol(Protocol protocol);
}
