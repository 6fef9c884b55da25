/*
 * Builds its three children in the constructor and switches states by toggling their visibility:
 * an indeterminate spinner, a centred 16 sp message and an action button. Every state goes through
 * setMessageText, which hides the message when its text is empty. The states that hide the button
 * do so through hideAction, which also drops the click listener, so a hidden button keeps no
 * earlier action. The alias methods each collapse into showProgress, showMessage, showText or
 * setMessageText.
 */
package ru.weltelor.android.utils.library.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Placeholder of a list or a page: a progress while loading, a message when there is nothing to
 * show, or a message with an action button (retry, log in) on error. The children are built in
 * code, so a layout only declares the view itself.
 */
public class EmptyView extends LinearLayout {
    protected ProgressBar progressView;
    protected TextView messageView;
    protected Button actionButton;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 16 dp converted to pixels and truncated. At density 2.0 this is 32 px, and the message
        // gets half of it, 16 px, above and below.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        // Children are added in order, so they stack vertically as spinner, message, button.
        progressView = new ProgressBar(context);
        progressView.setIndeterminate(true);
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setPadding(0, padding / 2, 0, padding / 2);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        actionButton = new Button(context);
        addView(actionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Starting state: the spinner, message and button are all hidden, so an unset view shows
        // only its padding.
        showText("");
    }

    /**
     * Loading state: the progress and, when not empty, the text under it.
     */
    public void showProgress(String text) {
        progressView.setVisibility(VISIBLE);
        // The message appears under the spinner only when the text is non-empty.
        setMessageText(text);
        hideAction();
    }

    /**
     * Message state with an action button. The button is hidden when it has no text or no
     * listener.
     */
    public void showMessage(String text, String buttonText, View.OnClickListener listener) {
        progressView.setVisibility(GONE);
        setMessageText(text);
        // Both are needed. For example, button text "Retry" with a null listener hides the button,
        // and hideAction clears any listener set earlier.
        if (TextUtils.isEmpty(buttonText) || listener == null) {
            hideAction();
        } else {
            actionButton.setText(buttonText);
            actionButton.setOnClickListener(listener);
            actionButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Message state without a button.
     */
    public void showText(String text) {
        progressView.setVisibility(GONE);
        setMessageText(text);
        hideAction();
    }

    /**
     * Replaces the message only; the progress and the button keep their state.
     */
    public void setMessageText(String text) {
        messageView.setText(text);
        // TextUtils.isEmpty treats null and "" alike, so either hides the message.
        messageView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private void hideAction() {
        // Clearing the listener as well keeps a hidden button from holding the previous action.
        actionButton.setOnClickListener(null);
        actionButton.setVisibility(GONE);
    }

    // The screens drive the same three states under these names as well.

    public void showLoading(String text) {
        showProgress(text);
    }

    public void setLoading(String text) {
        showProgress(text);
    }

    public void showError(String text, String buttonText, View.OnClickListener listener) {
        showMessage(text, buttonText, listener);
    }

    public void setError(String text, String buttonText, View.OnClickListener listener) {
        showMessage(text, buttonText, listener);
    }

    public void setMessageWithAction(String text, String buttonText, View.OnClickListener listener) {
        showMessage(text, buttonText, listener);
    }

    public void showEmpty(String text) {
        // Same as showText: the spinner and button are hidden.
        showText(text);
    }

    public void setText(String text) {
        // Unlike showEmpty, setText and setMessage change only the message; the spinner and button
        // stay as they were.
        setMessageText(text);
    }

    public void setMessage(String text) {
        setMessageText(text);
    }
}
