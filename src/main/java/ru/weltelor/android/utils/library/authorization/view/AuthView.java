/*
 * Login form view that inflates a portrait layout, or an optional landscape one chosen from XML
 * attributes, and runs a sign-in through AuthManager. A login tap or the password field's IME
 * action calls attemptLogin, which checks the fields and connectivity, locks the form with
 * showProgress, and subscribes to signIn on the io scheduler with results on the main thread. The
 * subscriber then calls hideProgress with an empty or error message. The subscription field marks
 * a request in flight: isIdle reads it to guard the links, to cancel on window GONE and to restore
 * the progress state after re-inflation. setAuthorizationManager must be called before a login
 * attempt.
 */
package ru.weltelor.android.utils.library.authorization.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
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

import ru.weltelor.android.utils.library.DisplayUtils;
import ru.weltelor.android.utils.library.NetworkChecker;
import ru.weltelor.android.utils.library.R;
import ru.weltelor.android.utils.library.api.response.ServiceUnavailableException;
import ru.weltelor.android.utils.library.authorization.api.AuthApiException;
import ru.weltelor.android.utils.library.authorization.session.AuthManager;
import ru.weltelor.android.utils.library.authorization.session.Profile;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Представление формы для входа в учетную запись
 */
public class AuthView extends LinearLayout implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Null until setAuthorizationManager is called; prefill and cancellation check for null, while
     * attemptLogin uses it directly.
     */
    private AuthManager authManager;
    private NetworkChecker connectionChecker;
    // подписка на текущий запрос
    private Subscription subscription;
    /**
     * Default portrait layout, which the av_layoutResId attribute can override.
     */
    private int layoutResId;
    /**
     * Zero means no landscape layout: the constructor then always uses layoutResId and
     * onConfigurationChanged does nothing.
     */
    private int landscapeLayoutResId;
    // флаг, что поле e-mail уже заполнено
    private boolean stateRestored = false;

    private LoginListener loginListener;
    private UnsupportedVersionListener unsupportedListener;
    private CancelClickListener cancelListener;

    private TextView headerLabel;
    private Button cancelButton;
    private Button loginButton;
    private TextView messageView;
    private ProgressBar progressBar;

    private EditText emailField;
    private EditText passwordField;

    private TextView registerLink;
    private TextView forgotLink;
    /**
     * Kept so the link's visibility can be reapplied after re-inflation; an empty value keeps the
     * link hidden.
     */
    private String registerUrl = "";
    private String forgotUrl = "";


    public AuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutResId = R.layout.authorization_form;
        landscapeLayoutResId = 0;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AuthView);
        if (a.hasValue(R.styleable.AuthView_av_layoutResId)) {
            layoutResId = a.getResourceId(R.styleable.AuthView_av_layoutResId, layoutResId);
        }
        if (a.hasValue(R.styleable.AuthView_av_landscapeLayoutResId)) {
            landscapeLayoutResId = a.getResourceId(R.styleable.AuthView_av_landscapeLayoutResId, 0);
        }

        // The landscape layout is used only if one was configured and the current configuration is
        // landscape; e.g. with both attributes set and the device in portrait, layoutResId is
        // inflated.
        int layout = (landscapeLayoutResId != 0)
                && DisplayUtils.isLandscape(getResources().getConfiguration())
                ? landscapeLayoutResId
                : layoutResId;

        inflateLayout(context, layout);
        // The TypedArray is recycled only after both attributes have been read.
        a.recycle();

        connectionChecker = new NetworkChecker(getContext(), 0);
    }


    /**
     * Заполняет представление
     *
     * @param context context
     * @param layout  ресурс формы
     */
    private void inflateLayout(Context context, int layout) {
        // Inflates into this view as parent, so every layout passed here must contain all the ids
        // below, since the listeners are set without null checks.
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

        loginButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        registerLink.setOnClickListener(this);
        forgotLink.setOnClickListener(this);
        passwordField.setOnEditorActionListener(this);

        // Links and progress start hidden after every inflation; setRegisterUrl and setForgotUrl
        // reveal the links again.
        registerLink.setVisibility(GONE);
        forgotLink.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // VISIBLE triggers the one-time email prefill. GONE cancels an in-flight sign-in, calls
        // store.clearAuth and re-enables the form. Any other value is ignored.
        switch (visibility) {
            case VISIBLE:
                prefillEmail();
                break;
            case GONE:
                // отменяет текущий запрос при скрытии представления
                if (authManager != null && !isIdle()) {
                    // Reached only when isIdle is false, so subscription is non-null here.
                    subscription.unsubscribe();
                    authManager.store.clearAuth();
                    hideProgress("");
                }
                // Cleared on GONE whether or not a request was running, so isIdle reports true
                // afterwards.
                subscription = null;
                break;
        }
    }


    /**
     * Заполняет поле e-mail адресом последнего пользователя
     */
    private void prefillEmail() {
        // Runs once: stateRestored stops later visibility changes from overwriting what the user
        // typed, and a restored true flag skips the prefill so the restored text stays.
        if (authManager != null && !stateRestored) {
            emailField.setText(authManager.store.getLastEmail());
            stateRestored = true;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State of another type goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        stateRestored = ss.restoredFlag;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superSavedState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superSavedState);
        savedState.restoredFlag = stateRestored;
        return savedState;
    }

    public void setAuthorizationManager(AuthManager authManager) {
        this.authManager = authManager;

        // If the window is already visible, the VISIBLE callback may have come before the manager
        // was set, so prefill now.
        if (getWindowVisibility() == VISIBLE) {
            prefillEmail();
        }
    }


    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setUnsupportedVersionListener(UnsupportedVersionListener unsupportedListener) {
        this.unsupportedListener = unsupportedListener;
    }

    public void setCancelButtonClickListener(CancelClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }


    public void setRegisterUrl(String registerUrl) {
        this.registerUrl = registerUrl;
        // A null or empty URL hides the link; the URL is stored first so onConfigurationChanged
        // can call this again.
        registerLink.setVisibility(TextUtils.isEmpty(registerUrl) ? GONE : VISIBLE);
    }

    public void setForgotUrl(String forgotUrl) {
        this.forgotUrl = forgotUrl;
        forgotLink.setVisibility(TextUtils.isEmpty(forgotUrl) ? GONE : VISIBLE);
    }

    /**
     * Деактивирует форму, выводит индикатор прогресса, и вызывает вход
     */
    private void attemptLogin() {
        // Fields are checked before connectivity, so an empty password while offline shows the
        // fields error; either failure shows its message and starts no request.
        boolean fieldsCompleted = !TextUtils.isEmpty(emailField.getText())
                && !TextUtils.isEmpty(passwordField.getText());

        if (!fieldsCompleted) {
            hideProgress(getResources().getString(R.string.auth_error_fields));
            return;
        }

        if (!connectionChecker.isOnline()) {
            hideProgress(getResources().getString(R.string.offline));
            return;
        }

        // The form is locked before subscribing. subscribeOn runs signIn on the io scheduler, and
        // observeOn delivers the result on the main thread, where the subscriber touches views.
        showProgress();
        subscription = authManager.signIn(emailField.getText().toString(), passwordField.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(getAuthSubscriber());
    }

    /**
     * @return подписчик на процесс входа
     */
    private SingleSubscriber<Profile> getAuthSubscriber() {
        return new SingleSubscriber<Profile>() {
            @Override
            public void onSuccess(Profile profile) {
                // Success only unlocks the form; the empty message hides the message view.
                hideProgress("");
            }

            @Override
            public void onError(Throwable e) {
                // AuthApiException maps its errorCode to a string through
                // AuthManager.getErrorResId, ServiceUnavailableException gets the
                // service-unavailable string, and anything else gets the unknown-error string;
                // every case ends in hideProgress.
                String errorMessage;
                if (e instanceof AuthApiException) {
                    AuthApiException ex = (AuthApiException) e;
                    errorMessage = getResources().getString(AuthManager.getErrorResId(ex.errorCode));
                } else {
                    errorMessage = e instanceof ServiceUnavailableException
                            ? getResources().getString(R.string.auth_error_service_unavailable)
                            : getResources().getString(R.string.auth_error_unknown);
                }
                hideProgress(errorMessage);
            }
        };
    }

    /**
     * @return true, если текущий запрос выполнен или отменен
     */
    private boolean isIdle() {
        // True when no request was started, GONE cleared it, or the subscription was unsubscribed.
        return subscription == null || subscription.isUnsubscribed();
    }

    /**
     * Выводит индикатор прогресса и блокирует форму
     */
    private void showProgress() {
        // The links stay enabled here, which is why onClick checks isIdle before opening them.
        progressBar.setVisibility(VISIBLE);
        messageView.setVisibility(VISIBLE);
        messageView.setText(R.string.auth_login_process);

        emailField.setEnabled(false);
        passwordField.setEnabled(false);
        cancelButton.setEnabled(false);
        loginButton.setEnabled(false);
    }

    /**
     * An empty message hides the message view, and a non-empty one shows it with that text.
     */
    private void hideProgress(String message) {
        progressBar.setVisibility(GONE);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(VISIBLE);
        } else {
            messageView.setVisibility(GONE);
        }

        // Re-enables the same four controls that showProgress disabled; also called for validation
        // errors that never locked the form.
        emailField.setEnabled(true);
        passwordField.setEnabled(true);
        cancelButton.setEnabled(true);
        loginButton.setEnabled(true);
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id; the links open their stored URL with ACTION_VIEW only while no
        // sign-in is running.
        int id = v.getId();
        if (id == R.id.btn_auth_login) {
            attemptLogin();
        } else if (id == R.id.tv_auth_registration) {
            if (isIdle()) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(registerUrl));
                getContext().startActivity(browserIntent);
            }
        } else if (id == R.id.tv_auth_forgot) {
            if (isIdle()) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(forgotUrl));
                getContext().startActivity(browserIntent);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true, consuming the event, only when attemptLogin ran, that is, when the field's
        // action label equals the auth_btn_login string and the action is not PREVIOUS.
        boolean handled = false;
        String login = getResources().getString(R.string.auth_btn_login);
        String current = v.getImeActionLabel().toString();

        // проверяется и код действия, и подпись кнопки
        if (actionId != EditorInfo.IME_ACTION_PREVIOUS && login.equals(current)) {
            attemptLogin();
            handled = true;
        }
        return handled;
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Runs only when a landscape layout is configured. Text, message, focus and selection are
        // saved, the children are removed, the layout for the new orientation is inflated, and the
        // saved state is put back.
        if (landscapeLayoutResId != 0) {
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();
            String message = messageView.getText().toString();

            boolean isEmailFocused = emailField.hasFocus();
            boolean isPasswordFocused = passwordField.hasFocus();
            // At most one selection is saved, that of the focused field.
            SelectionSaver selectionSaver = new SelectionSaver();
            if (isEmailFocused) {
                selectionSaver.saveSelection(emailField);
            } else if (isPasswordFocused) {
                selectionSaver.saveSelection(passwordField);
            }

            removeAllViews();

            int layout = DisplayUtils.isLandscape(newConfig) ? landscapeLayoutResId : layoutResId;

            inflateLayout(getContext(), layout);
            emailField.setText(email);
            passwordField.setText(password);
            messageView.setText(message);
            // inflateLayout hid the links, so reapplying the stored URLs restores their
            // visibility.
            setRegisterUrl(registerUrl);
            setForgotUrl(forgotUrl);

            if (isEmailFocused) {
                emailField.requestFocus();
                selectionSaver.restoreSelection(emailField);
            } else if (isPasswordFocused) {
                passwordField.requestFocus();
                selectionSaver.restoreSelection(passwordField);
            }

            // inflateLayout also hid the progress bar, so a request still in flight locks the form
            // again.
            if (!isIdle()) {
                showProgress();
            }
        }
    }


    // LISTENERS
    public interface LoginListener {
    }

    // Слушатель нажатия кнопки отмены
    public interface CancelClickListener {
    }

    public interface UnsupportedVersionListener {
    }


    /**
     * Запоминает выделение в поле при смене конфигурации
     */
    private static final class SelectionSaver {
        /**
         * -1 marks that no selection was saved, and restoreSelection then does nothing.
         */
        private int selectionStart;
        private int selectionEnd;

        private SelectionSaver() {
            selectionStart = selectionEnd = -1;
        }

        public final void saveSelection(EditText editText) {
            selectionStart = editText.getSelectionStart();
            selectionEnd = editText.getSelectionEnd();
        }

        public final void restoreSelection(EditText editText) {
            // Restores only an ordered, non-negative range that fits the current text; e.g. 3..5
            // is applied to an 8-character field but skipped on a 4-character one, since 5 exceeds
            // 4.
            if (selectionStart >= 0 && selectionEnd >= 0 && selectionStart <= selectionEnd) {
                int length = editText.length();
                if (selectionStart <= length && selectionEnd <= length) {
                    editText.setSelection(selectionStart, selectionEnd);
                }
            }
        }
    }


    /**
     * Carries the prefill flag across instance state, so a restored view does not fill in the
     * email again.
     */
    public static class SavedState extends BaseSavedState {
        boolean restoredFlag;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            // Read in the same order writeToParcel wrote it, after the superclass state; any
            // non-zero value means true.
            restoredFlag = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(restoredFlag ? 1 : 0);
        }

        /**
         * Parcelable creator that rebuilds a SavedState from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public final SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public final SavedState[] newArray(int count) {
                return new SavedState[count];
            }
        };
    }
}
