/*
 * Retained fragment that runs the startup LookupTask, shows a progress view and tells a host
 * activity implementing LoadingListener when loading starts and finishes. When a cached config
 * exists, a timeout cancels the task after 5000 ms. onLookupFinished either cancels that timeout
 * and notifies the host, or shows an error whose retry button starts the task again.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.startup.LookupCallbackHolder;
import ru.weltelor.android.auto.app.startup.LookupTask;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.utils.library.view.EmptyView;

public final class LoadingFragment extends Fragment implements LookupCallbackHolder.LookupCallback {

    private LookupTask loadTask;
    private LoadingListener listener;
    private Handler handler;
    private Runnable timeoutRunnable;
    EmptyView emptyView;

    public static LoadingFragment newInstance() {
        return new LoadingFragment();
    }

    public LoadingFragment() {
        // The Handler binds to the Looper of the thread that constructs the fragment, and the
        // timeout runs on that thread.
        handler = new Handler();
        timeoutRunnable = new TimeoutTask();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity context2 = getActivity();
        if (context2 instanceof LoadingListener) {
            listener = (LoadingListener) context2;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Being retained keeps this fragment across activity recreation, so onCreate does not run
        // again and the task and timeout are not restarted.
        setRetainInstance(true);
        boolean autoRegionSelected = App.hasCachedConfig();
        if (autoRegionSelected) {
            // 2500 * 2L gives a 5000 ms timeout, scheduled only when a cached config exists.
            handler.postDelayed(timeoutRunnable, 2500 * 2L);
        }
        // onAttach runs before onCreate, so a host that implements LoadingListener already
        // receives onLoadingStarted from this first call.
        startLoading();
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel();
            loadTask.cancel(false);
        }
        // The pending timeout is removed so it cannot run after the fragment is destroyed.
        cancelTimeout();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading, container, false);
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        emptyView.showProgress("");
        return view;
    }

    private void cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }

    final void startLoading() {
        loadTask = new LookupTask();
        loadTask.execute(new LookupCallbackHolder(this));
        // The listener is null when the host activity does not implement LoadingListener, and then
        // nothing is notified.
        if (listener != null) {
            listener.onLoadingStarted();
        }
    }

    @Override
    public void onLookupFinished() {
        if (App.isInitialized()) {
            cancelTimeout();
            if (listener != null) {
                listener.onLoadingFinished();
            }
        } else {
            // When the app is not initialized, the retry button switches back to progress and
            // starts a new LookupTask.
            emptyView.showMessage(getString(R.string.error_load_application), getString(R.string.error_button), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyView.showProgress("");
                    startLoading();
                }
            });
        }
    }

    public interface LoadingListener {
        void onLoadingFinished();

        void onLoadingStarted();
    }

    private final class TimeoutTask implements Runnable {

        @Override
        public void run() {
            if (loadTask != null) {
                // On timeout the task is only cancelled; this runnable does not notify the
                // listener itself.
                loadTask.cancel();
            }
        }
    }
}
