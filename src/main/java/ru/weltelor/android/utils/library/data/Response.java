/*
 * Its constructor only forwards the error code up the ResultEvent chain to UpdateResult.
 */
package ru.weltelor.android.utils.library.data;

import ru.weltelor.android.utils.library.events.ResultEvent;

/**
 * The result of a request as its loader publishes it.
 */
public class Response extends ResultEvent {
    public Response(long errorCode) {
        super(errorCode);
    }
}
