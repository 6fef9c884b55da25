/*
 * Shows the content of subclasses in a window of a given size when the large_screen resource is
 * true, and full screen otherwise. Subclasses build launch extras with createArgs, and
 * setContentView reads them back to size the window. preInit reads the large-screen flag and
 * onSaveInstanceState saves it. In onCreate, a restored instance whose saved flag no longer
 * matches finishes itself. onStart also finishes the activity when the flag says large screen but
 * the parent's isLargeScreen does not, and from then on isLargeScreen gives the parent's answer.
 */
package ru.weltelor.android.auto.ui.activity;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import ru.weltelor.android.auto.ui.LargeScreenDetector;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.utils.library.DisplayUtils;

/**
 * Базовый класс активити, которая на большом экране открывается в виде окна заданного размера.
 */
public abstract class BaseDialogActivity extends BaseAppBarActivity {

    /** Определяет, большой ли экран (R.bool.large_screen). */
    protected boolean largeScreen = false;
    /** Детектор двухпанельного режима. */
    private LargeScreenDetector dualPaneHelper;
    /** Завершена ли активити в onStart(). */
    private boolean finishedOnStart = false;

    /**
     * Create args bundle for this activity
     *
     * @param width default dialog width
     * @param height default dialog height
     * @return args bundle
     */
    protected static Bundle createArgs(int width, int height) {
        // Delegates with finishDualPane false, so a restored instance is finished only when the
        // large-screen resource value itself changes.
        return createArgs(width, height, false);
    }

    /**
     * onCreate and setContentView read these three keys back from the launching intent, and
     * callers add their own extras to the same bundle before passing it to Intent.putExtras.
     */
    protected static Bundle createArgs(int width, int height, boolean finishDualPane) {
        Bundle args = new Bundle();
        args.putInt("width", width);
        args.putInt("height", height);
        args.putBoolean("finish_dual_pane", finishDualPane);
        return args;
    }

    @LayoutRes
    @Override
    protected final int getLayoutRes() {
        return R.layout.activity_base;
    }

    /**
     * Final, so no subclass can skip reading the flag that setContentView, isLargeScreen, onStart
     * and onSaveInstanceState depend on.
     */
    @Override
    protected final void preInit(Bundle savedInstanceState) {
        // определяем, большой ли экран
        largeScreen = getResources().getBoolean(R.bool.large_screen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dualPaneHelper = new LargeScreenDetector(this);
        boolean finishDualPane = getIntent().getBooleanExtra("finish_dual_pane", false);

        // Only a restored instance is checked. If the saved large-screen value differs from the
        // current resource value after a configuration change, the activity finishes rather than
        // showing as the wrong kind of window. When finish_dual_pane was requested, it also
        // finishes if the detector's value has changed.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("largeScreen") != largeScreen) {
                supportFinishAfterTransition();
            } else if (largeScreen && finishDualPane) {
                // при нужде определяем двухпанельность
                if (savedInstanceState.getBoolean("dualPane") != dualPaneHelper.largeScreen) {
                    supportFinishAfterTransition();
                }
            }
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        if (this.largeScreen) {
            int width = getIntent().getIntExtra("width", LayoutParams.WRAP_CONTENT);
            int height = getIntent().getIntExtra("height", LayoutParams.WRAP_CONTENT);
            final int dimen = this.getResources().getDimensionPixelOffset(R.dimen.default_indent) * 4;
            // The height is capped at the display height minus four default indents. For example,
            // a 1200 px display with a 16 px indent caps it at 1136, so a requested 1500 becomes
            // 1136. WRAP_CONTENT (-2) and MATCH_PARENT (-1) are negative, so they pass through
            // unchanged.
            height = Math.min(height, DisplayUtils.getDisplaySize(this).y - dimen);
            getWindow().setLayout(width, height);
        }
    }

    @Override
    public final boolean isLargeScreen() {
        // Reports large screen while the resource says so and onStart has not finished the
        // activity; in every other case the parent's answer decides.
        return (largeScreen && !finishedOnStart) || super.isLargeScreen();
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Below API 11, a press outside the decor view's hit rectangle closes the activity and
        // consumes the event. Every other event goes to the normal dispatch.
        if (Build.VERSION.SDK_INT < 11 && ev.getAction() == MotionEvent.ACTION_DOWN) {
            Rect viewRect = new Rect();
            final View decorView = getWindow().getDecorView();
            decorView.getHitRect(viewRect);
            boolean outsideTap = !viewRect.contains((int) ev.getX(), (int) ev.getY());
            if (outsideTap) {
                BaseDialogActivity.this.supportFinishAfterTransition();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The resource says large screen but the parent check disagrees, so the activity finishes.
        // finishedOnStart makes isLargeScreen fall back to the parent result from now on.
        if (largeScreen && !super.isLargeScreen()) {
            finishedOnStart = true;
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("largeScreen", largeScreen);
        // After recreation, onCreate compares both saved values with fresh ones.
        outState.putBoolean("dualPane", dualPaneHelper.largeScreen);
    }
}
