package ru.weltelor.android.utils.library.mcc.app.task;

import ru.weltelor.android.utils.library.mcc.api.feedback.FeedbackApi;
import ru.weltelor.android.utils.library.mcc.api.feedback.FeedbackData;

/**
 * Arguments which are required to perform SendRequestTask.
 * */
public final class SendRequestArgs
{
    /**
     * Package-private fields, read directly by SendRequestTask.
     */
    FeedbackApi sender;
    FeedbackData request;
    SendRequestListener listener;

    /**
     * Constructor
     * @param sender FeedbackApi sender
     * @param request FeedbackData request
     * @param listener Callback
     * */
    public SendRequestArgs(FeedbackApi sender, FeedbackData request, final SendRequestListener listener)
    {
        this.sender = sender;
        this.request = request;
        this.listener = listener;
    }

    /**
     * Callback interface
     * */
    public interface SendRequestListener
    {
        void onSuccess();
        void onError(int errorCode);
    }
}
