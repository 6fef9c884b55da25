/*
 * Renders a login form in a layout chosen from XML attributes, with an alternate layout for
 * landscape, and wires its controls. The login button and the keyboard's login action check that
 * both fields are filled, then pass email and password to the LoginListener. The register and
 * forgot links open their URLs in a viewing activity and stay hidden until a URL is set. showError
 * hides the progress bar, shows or hides a message and re-enables all inputs.
 */
package ru.weltelor.android.auto.ui.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.utils.library.DisplayUtils;

public class AuthView extends LinearLayout implements TextView.OnEditorActionListener {
    /**
     * Default layout, which attribute index 0 can replace; altLayoutId stays 0 unless attribute
     * index 1 is given.
     */
    private int layoutId = R.layout.authorization_form;
    private int altLayoutId = 0;

    /**
     * Empty until setRegisterUrl and setForgotUrl run; the links are hidden while their URL is
     * empty.
     */
    private String registerUrl = "";
    private String forgotUrl = "";

    private TextView headerLabel;
    public Button cancelButton;
    public Button loginButton;
    public EditText emailField;
    public EditText passwordField;
    public TextView registerLink;
    public TextView forgotLink;
    public TextView messageView;
    public ProgressBar progressBar;
    private LoginListener loginListener;

    public AuthView(Context context) {
        this(context, null);
    }

    public AuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, ru.weltelor.android.utils.library.R.styleable.AuthView);

        if (a.hasValue(0)) {
            layoutId = a.getResourceId(0, layoutId);
        }
        if (a.hasValue(1)) {
            altLayoutId = a.getResourceId(1, 0);
        }
        // The alternate layout is used only when one was given and the configuration is landscape;
        // otherwise the main layout is inflated.
        final int layout = (altLayoutId != 0 && DisplayUtils.isLandscape(getResources().getConfiguration())) ? altLayoutId : layoutId;

        // Every layout used here must contain all the ids looked up below, since they are used
        // without null checks.
        LayoutInflater.from(context).inflate(layout, this);
        headerLabel = (TextView) findViewById(R.id.auth_header_label);
        cancelButton = (Button) findViewById(R.id.btn_auth_cancel);
        loginButton = (Button) findViewById(R.id.btn_auth_login);
        emailField = (EditText) findViewById(R.id.et_auth_email);
        passwordField = (EditText) findViewById(R.id.et_auth_password);
        registerLink = (TextView) findViewById(R.id.tv_auth_registration);
        forgotLink = (TextView) findViewById(R.id.tv_auth_forgot);
        messageView = (TextView) findViewById(R.id.tv_auth_message);
        progressBar = (ProgressBar) findViewById(R.id.auth_progress);

        // Parses the URL when clicked, so a later setRegisterUrl changes where the link goes.
        registerLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Uri uri = Uri.parse(registerUrl);
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(browserIntent);
            }
        });

        forgotLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Uri uri = Uri.parse(forgotUrl);
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(browserIntent);
            }
        });

        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any empty field shows the fields error and does not call the listener.
                if (TextUtils.isEmpty(emailField.getText()) || TextUtils.isEmpty(passwordField.getText())) {
                    showError(getContext().getString(R.string.auth_error_fields));
                } else {
                    // Without a listener a filled form does nothing on click.
                    if (loginListener != null) {
                        loginListener.onLogin(emailField.getText().toString(), passwordField.getText().toString());
                    }
                }
            }
        });

        passwordField.setOnEditorActionListener(this);

        // Both links start hidden and the progress bar is hidden until the caller shows it.
        registerLink.setVisibility(GONE);
        forgotLink.setVisibility(GONE);
        progressBar.setVisibility(GONE);

        // The typed array is recycled only after all its values are read.
        a.recycle();
    }

    /**
     * Shows the link only for a non-empty URL and hides it again for an empty one.
     */
    public void setRegisterUrl(String url) {
        this.registerUrl = url;
        registerLink.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
    }

    public void setForgotUrl(String url) {
        this.forgotUrl = url;
        forgotLink.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
    }

    public void setOnCancelClickListener(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setOnLoginClickListener(LoginListener listener) {
        loginListener = listener;
    }

    public void setEmail(String email) {
        emailField.setText(email);
    }

    public String getEmail() {
        return this.emailField.getText().toString();
    }

    /**
     * An empty or null message hides the message view. All fields, buttons and links are enabled
     * again whatever their earlier state was.
     */
    public final void showError(final String message) {
        progressBar.setVisibility(GONE);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(VISIBLE);
        } else {
            messageView.setVisibility(GONE);
        }

        emailField.setEnabled(true);
        passwordField.setEnabled(true);
        cancelButton.setEnabled(true);
        loginButton.setEnabled(true);
        registerLink.setEnabled(true);
        forgotLink.setEnabled(true);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        final String loginText = getResources().getString(R.string.auth_btn_login);
        final String hintText = view.getImeActionLabel().toString();
        // Acts only when the password field's IME action label equals the login button text and
        // the action is not "previous". It then routes through performClick, so the same
        // empty-field check runs, and returns true to consume the event.
        if (actionId == EditorInfo.IME_ACTION_PREVIOUS || !loginText.equals(hintText)) {
            return false;
        } else {
            loginButton.performClick();
            return true;
        }
    }

    /**
     * Receives the entered email and password once both are non-empty.
     */
    public interface LoginListener {
        public void onLogin(String email, String password);
    }
}
