/*
 * Shows one of two states at the bottom of a loading list: a progress bar, or an error container
 * with a message and an optional repeat button. Every constructor inflates the same layout and
 * caches its views, and showProgress, showError and showOffline switch between the states by
 * toggling visibility.
 */
package ru.weltelor.android.auto.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.weltelor.android.auto.r74.R;

public class LoadingStateFooter extends LinearLayout {
    private ProgressBar progressBar;
    private LinearLayout errorContainer;
    private TextView messageView;
    private Button repeatButton;

    public LoadingStateFooter(Context context) {
        super(context);
        initViews();
    }

    public LoadingStateFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @SuppressLint("NewApi")
    public LoadingStateFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.loading_state_footer, this);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        errorContainer = (LinearLayout) findViewById(R.id.error_container);
        messageView = (TextView) findViewById(R.id.message);
        repeatButton = (Button) findViewById(R.id.repeat);
    }

    /**
     * Shows the offline message with the repeat label, so the repeat button is visible in this
     * case.
     */
    public final void showOffline(View.OnClickListener clickListener) {
        showError(getResources().getString(R.string.offline), getResources().getString(R.string.repeat), clickListener);
    }

    /**
     * Hides progress and shows the error block. An empty or null repeat label hides the button,
     * but the click listener is still attached.
     */
    public final void showError(String message, String repeat, View.OnClickListener clickListener) {
        progressBar.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        messageView.setText(message);
        repeatButton.setVisibility(!TextUtils.isEmpty(repeat) ? View.VISIBLE : View.GONE);
        repeatButton.setText(repeat);
        repeatButton.setOnClickListener(clickListener);
    }

    /**
     * Hides the error block but leaves the previous message and listener on it, so the next
     * showError replaces them.
     */
    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
    }
}
