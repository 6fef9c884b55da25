/*
 * Library service requests add two things to Request: helpers that route a pair to the query or to
 * the body, and a tag that falls back to mID.
 */
package ru.weltelor.android.utils.library.api.request;

import android.support.v4.util.Pair;

/**
 * Request of the library services: addUrlParam goes to the query string, addPostParam to the body
 * of a POST. mID names the call and cancels it when no tag is set.
 */
public abstract class ApiRequest extends Request {
    protected String mID;

    public final void addUrlParam(String name, String value) {
        addParam(name, value);
    }

    public final void addPostParam(String name, String value) {
        addBodyPair(new Pair<>(name, value));
    }

    @Override
    public Object getTag() {
        // An explicit tag wins. Without one, a request whose mID is "login" is cancelled by the
        // tag "login".
        return tag != null ? tag : mID;
    }
}
