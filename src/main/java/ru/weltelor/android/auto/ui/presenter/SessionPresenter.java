/*
 * Connects the info manager's config and terms-of-use notifiers and a per-presenter CacheManager
 * to a SessionView. update dispatches on the event object's type: a successful config result
 * resets the connection and shows the empty state, and a terms result hides loading or passes its
 * code to onId. Three inner listeners forward cache queue, upload and selection events to the
 * view. Upload failures and deselections reset the connection before the view is told. Every view
 * call is skipped while no view is attached, and nothing is queued for replay.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

import java.util.Observable;
import java.util.Observer;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.utils.library.CacheManager;
import ru.weltelor.android.utils.library.analytics.Analytics;
import ru.weltelor.android.utils.library.analytics.AnalyticsEvent;
import ru.weltelor.android.utils.library.mcc.api.feedback.FeedbackData;
import ru.weltelor.android.utils.library.mcc.api.file.FileError;
import ru.weltelor.android.utils.library.mcc.app.InfoManager;

/**
 * Presenter for a SessionView. It observes the info repository's feedback and terms-of-use
 * notifiers and drives its own CacheManager, so it outlives view detach and attach until destroy.
 */
public final class SessionPresenter implements Observer, Presenter {

    public SessionView view;
    private static PresenterFactory<SessionPresenter> instanceFactory;
    /**
     * Created once in the constructor and kept until destroy; the send methods below only enqueue
     * or dequeue work on it.
     */
    public CacheManager connection;
    /**
     * Kept in a field, unlike the other two listeners, because attachView reads its
     * pendingRequest.
     */
    public ChannelCallback channelCallback;

    @Override
    public final void attachView(PresenterView newView) {
        view = (SessionView) newView;

        // Shows the content state when config is loading, or when the connection still has pending
        // work while a feedback request waits to be resent.
        if (App.getInfoManager().isLoadingConfig() ||
                (connection.hasPending() && channelCallback.pendingRequest != null)) {
            view.showContent();
        }
    }

    public static PresenterFactory<SessionPresenter> getFactory() {
        if (instanceFactory == null) {
            instanceFactory = new PresenterFactory() {
                @NonNull
                @Override
                public Presenter create() {
                    return new SessionPresenter();
                }
            };
        }
        return instanceFactory;
    }

    /**
     * Listeners are installed right after the CacheManager is built, so its first callbacks
     * already reach this presenter.
     */
    private SessionPresenter() {
        App.getInfoManager().getConfigNotifier()
                .addObserver(this);
        App.getInfoManager().getTermsNotifier()
                .addObserver(this);

        channelCallback = new ChannelCallback();
        connection = new CacheManager(App.getContext(),
                App.getInfoManager());
        connection.setStateListener(channelCallback);
        connection.setProgressListener(new EventCallback());
        connection.setSelectionListener(new MessageCallback());
    }

    @Override
    public final void destroy() {
        // Notifier registrations are removed before the connection calls and the terms-of-use
        // cancel, so those calls cannot feed new events into update.
        App.getInfoManager().getConfigNotifier()
                .deleteObserver(this);
        App.getInfoManager().getTermsNotifier()
                .deleteObserver(this);
        connection.onQueueIdle();
        App.getInfoManager().cancelTermsOfUse();
        connection.onQueueEmpty();
    }

    @Override
    public final void clearView() {
        view = null;
    }

    /**
     * Reflects only whether the terms of use are loading and needs no presenter instance.
     */
    public static boolean isEnabled() {
        return App.getInfoManager().isLoadingTermsOfUse();
    }

    public final void sendFeedback(final FeedbackData request) {
        // With a connection, the view shows content and the request is sent only when no config
        // load is running; during a config load the request is neither sent nor stored. Without a
        // connection, an attached view gets showFailure.
        if (App.getNetworkChecker().checkConnection(false)) {
            if (view != null) {
                view.showContent();
            }
            if (!App.getInfoManager().isLoadingConfig()) {
                App.getInfoManager().sendFeedback(request);
                // One analytics event is tracked for each request actually handed to the info
                // manager.
                Analytics.getInstance()
                        .track(new AnalyticsEvent("Feedback").addParam("Action", "Text"));
            }
        } else {
            if (view != null) {
                view.showFailure();
            }
        }
    }

    /**
     * Thin delegations to the CacheManager; results come back through the three listeners
     * installed in the constructor.
     */
    public final void sendWithPriority(final String fileId, final int nextFs) {
        connection.enqueueFile(fileId, nextFs);
    }

    public final void sendRequest(final String requestId, final String requestValue, final String stage) {
        connection.enqueueEntry(requestId, requestValue, stage);
    }

    public final void sendCommand(final String list) {
        connection.dequeueFile(list);
    }

    @Override
    public final void update(Observable observable, Object o) {
        if (o instanceof InfoManager.ConfigResult) {
            final InfoManager.ConfigResult configResult = (InfoManager.ConfigResult) o;

            if (configResult.resultCode == 0) {
                // A successful config resets the connection before the view is told, so the view
                // sees the post-reset state.
                connection.reset();
                if (view != null) {
                    view.showEmpty();
                }
            } else {
                if (view != null) {
                    view.showLoading();
                }
            }
        } else if (o instanceof InfoManager.TermsResult) {
            final InfoManager.TermsResult termsResult = (InfoManager.TermsResult) o;

            if (termsResult.resultCode == 0) {
                if (view != null) {
                    view.hideLoading();
                }
            } else {
                if (view != null) {
                    view.onId(termsResult.resultCode);
                }
            }
        }
    }

    /**
     * Holds at most one feedback request to resend: an idle queue resends it through sendFeedback,
     * while an empty queue shows retry and discards it.
     */
    public final class ChannelCallback implements CacheManager.CacheListener {

        public FeedbackData pendingRequest;

        @Override
        public final void onQueueEmpty() {
            if (view != null) {
                view.showRetry();
            }
            pendingRequest = null;
        }

        @Override
        public final void onQueueIdle() {
            if (pendingRequest != null) {
                sendFeedback(pendingRequest);
                // Cleared after the call, so each stored request is resent at most once by this
                // callback.
                pendingRequest = null;
            }
        }
    }

    /**
     * Forwards per-request upload progress, completion and failure to the view, keyed by request
     * id.
     */
    private final class EventCallback implements CacheManager.ProgressListener {

        @Override
        public final void onFileUploaded(String requestId, FileError error) {
            if (view != null) {
                view.showEvent(requestId, error);
            }
        }

        @Override
        public final void onUploadFailed(String requestId) {
            // A failure resets the connection before the view is told, as deselection does.
            connection.reset();
            if (view != null) {
                view.showMessage(requestId);
            }
        }

        @Override
        public final void onProgress(String requestId, int progress) {
            if (view != null) {
                view.showProgress(requestId, progress);
            }
        }
    }

    /**
     * Deselection resets the connection like an upload failure, while selection only warns the
     * view.
     */
    private final class MessageCallback implements CacheManager.SelectionListener {

        @Override
        public final void onDeselected(String requestId) {
            connection.reset();
            if (view != null) {
                view.showNotice(requestId);
            }
        }

        @Override
        public final void onSelected(String requestId) {
            if (view != null) {
                view.showWarning(requestId);
            }
        }
    }

    public interface SessionView extends PresenterView {

        void showMessage(String requestId);

        void showEvent(String requestId, FileError errorType);

        void showProgress(String requestId, int progress);

        void showWarning(String requestId);

        void showNotice(String requestId);

        void showContent();

        void hideLoading();

        void showEmpty();

        void showLoading();

        void showRetry();
    }
}
