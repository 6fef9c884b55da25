/*
 * Abstract base for the app's screen fragments, built on CarSelectionFragment. When it attaches,
 * it casts the host activity to three callback interfaces, and it drops them again on detach. In
 * onCreate it reads two large-screen indicators. Once the view exists it asks authController to
 * reload, and on every resume it reports a screen view to Analytics using the subclass's
 * getScreenName and the current orientation. It also keeps an int bit set in flags that subclasses
 * use through hasFlag, setFlag and toggleFlag, and offers helpers for the activity title and
 * window background.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import ru.weltelor.android.auto.ui.LargeScreenDetector;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.callbacks.ContentView;
import ru.weltelor.android.auto.ui.callbacks.ErrorCallbacks;
import ru.weltelor.android.auto.ui.callbacks.ListController;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterView;
import ru.weltelor.android.utils.library.analytics.Analytics;
import ru.weltelor.android.utils.library.analytics.AnalyticsParamsBuilder;

public abstract class BaseFragment<
        P extends Presenter<V>, V extends PresenterView>
        extends CarSelectionFragment<P, V> {

    /**
     * The host activity seen as ContentView, ErrorCallbacks and ListController. All three are set
     * in onAttach and nulled in onDetach, so they are null outside that span, and any code that
     * uses them, such as onViewCreated and restoreState, must run while attached.
     */
    protected ContentView errorHandler;
    protected ErrorCallbacks navigationController;
    protected ListController authController;

    /**
     * Bit set whose bits mean whatever subclasses choose. It starts at zero, and nothing here
     * resets it.
     */
    protected int flags = 0;

    /**
     * Taken from the boolean resource large_screen in onCreate, so it follows the resource
     * configuration of the device.
     */
    protected boolean largeScreen = false;

    /**
     * Set separately in onCreate from LargeScreenDetector's largeScreen field for the host
     * activity.
     */
    protected boolean isSpecialDevice = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final FragmentActivity activity = getActivity();
        // All three casts target the same activity. If it lacks any of the interfaces, the failure
        // is rethrown with the activity's text, so it surfaces at attach time rather than at the
        // first callback.
        try {
            errorHandler = (ContentView) activity;
            navigationController = (ErrorCallbacks) activity;
            authController = (ListController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IErrorHandler, INavigationController and IAuthController");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        errorHandler = null;
        navigationController = null;
        authController = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two flags come from different sources and can differ; onCreate always sets both.
        largeScreen = getResources().getBoolean(R.bool.large_screen);
        isSpecialDevice = new LargeScreenDetector(getActivity()).largeScreen;
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // @CallSuper means a subclass that overrides this must call it, or the reload never
        // happens. authController is non-null here because onAttach has already run.
        authController.reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the screen is reported, not just the first
        // showing.
        trackScreen();
    }

    protected void trackScreen() {
        AnalyticsParamsBuilder builder = createScreenInfo();
        // createScreenInfo is nullable, which lets a subclass return null to skip tracking.
        if (builder != null) {
            Analytics.getInstance().trackScreen(builder);
        }
    }

    @Nullable
    protected AnalyticsParamsBuilder createScreenInfo() {
        AnalyticsParamsBuilder builder = new AnalyticsParamsBuilder();
        builder.screenName = getScreenName();
        // Adds an InterfaceOrientation parameter to the builder and returns the result of put.
        return builder.put("InterfaceOrientation", getOrientation());
    }

    @NonNull
    protected final String getOrientation() {
        // Any orientation other than landscape, including undefined or square, is reported as
        // portrait.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // workaround for bug 19917: keeps the saved state bundle non-empty
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        // The workaround key is written before the superclass saves, so it is already in the
        // bundle when super runs.
        super.onSaveInstanceState(outState);
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void reloadData() {
    }

    public void restoreState(final Bundle savedInstanceState) {
        // The bundle is not read here; restoring only triggers a reload through authController.
        authController.reload();
    }

    public final boolean hasFlag(int flag) {
        // True only when every bit of flag is set. For example, with flags = 5 (binary 101),
        // hasFlag(4) is true and hasFlag(6) is false. hasFlag(0) is always true.
        return (flags & flag) == flag;
    }

    public final void setFlag(final int flag) {
        flags |= flag;
    }

    public final void toggleFlag(final int flag) {
        // XOR flips the bits, so toggling a bit that is clear sets it; callers that mean "clear"
        // must first check hasFlag.
        flags ^= flag;
    }

    public final void setTitleRes(final int res) {
        // Needs an attached activity, because getActivity is dereferenced directly.
        getActivity().setTitle(getString(res));
    }

    public final void setTitleText(final String text) {
        getActivity().setTitle(text);
    }

    protected final void setBackground(final int res) {
        getActivity().getWindow().setBackgroundDrawableResource(res);
    }

    protected final void applyWindowBackground() {
        setBackground(R.color.window_background);
    }

    /**
     * Defaults to false; subclasses override it to report otherwise.
     */
    public boolean isCollapsible() {
        return false;
    }

    /**
     * @return screen name used for analytics
     */
    protected abstract String getScreenName();
}
