/*
 * Placeholder for the account area when no user is signed in. Every constructor inflates the same
 * layout and caches its auth button. The owner then attaches a click listener to that button.
 */
package ru.weltelor.android.auto.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ru.weltelor.android.auto.r74.R;

public class NoAuthView extends FrameLayout implements AccountViewListener {

    private View authButton;

    public NoAuthView(Context context) {
        super(context);
        initView();
    }

    public NoAuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoAuthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NoAuthView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.nd_no_auth_view, this);
        authButton = findViewById(R.id.auth_button);
    }

    public void setAuthButtonClickListener(OnClickListener listener) {
        // Works after any constructor, since each one calls initView before returning.
        authButton.setOnClickListener(listener);
    }

    /**
     * This view has no expanded state, so the toggle callback is empty.
     */
    @Override
    public final void onToggled() {
    }
}
