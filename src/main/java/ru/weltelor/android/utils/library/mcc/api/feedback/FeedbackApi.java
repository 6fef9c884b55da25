/*
 * Sends user feedback to the server. add wraps a FeedbackData in a FeedbackAddRequest at API
 * version "1" and runs it on the shared executor with a SimpleResponse reply.
 */
package ru.weltelor.android.utils.library.mcc.api.feedback;

import android.support.annotation.NonNull;

import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.BaseApi;
import ru.weltelor.android.utils.library.api.response.SimpleResponse;
import ru.weltelor.android.utils.library.mcc.api.feedback.request.FeedbackAddRequest;

public final class FeedbackApi extends BaseApi {

    public FeedbackApi(@NonNull ApiExecutor executor) {
        super(executor);
    }

    public final void add(@NonNull FeedbackData data) throws Exception {
        final FeedbackAddRequest r = new FeedbackAddRequest(
                "1",
                data,
                "Mcc_Feedback_Add");
        // The parsed reply is not kept, so any failure reaches the caller only as an exception
        // from execute.
        executor.execute(r, SimpleResponse.class);

    }

}
