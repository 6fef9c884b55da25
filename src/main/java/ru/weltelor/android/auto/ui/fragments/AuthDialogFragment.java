/*
 * Runs the sign-in form shown inside a dialog host. The fragment builds an AuthView, fills in the
 * links from the app config and the last used e-mail, and on a login tap starts AuthManager.signIn
 * itself. It stores that subscription on the shared AuthPresenter. AuthPresenter.SignInSubscriber
 * gets the result and reports it back through the AuthPresenter.AuthView methods here: showError
 * maps the failure to a message, and showSignedIn hands control to the host.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.presenter.AuthPresenter;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.views.AuthView;
import ru.weltelor.android.utils.library.api.response.ServiceUnavailableException;
import ru.weltelor.android.utils.library.authorization.api.AuthApiException;
import ru.weltelor.android.utils.library.authorization.session.AuthManager;
import ru.weltelor.android.utils.library.mcc.api.info.AppConfig;
import rx.schedulers.Schedulers;

/**
 * Вход в учетную запись (в DialogActivity). The sign-in runs in AuthPresenter's subscription, so it
 * survives recreation; a successful sign-in closes the dialog through the host's refresh.
 */
public final class AuthDialogFragment extends BaseFragment implements AuthPresenter.AuthView, AuthView.LoginListener {

    private AuthPresenter presenter;
    private AuthView authView;

    @Override
    @SuppressWarnings("unchecked")
    protected final PresenterFactory<AuthPresenter> createPresenterFactory() {
        // The factory is a static field on AuthPresenter, created on first use, so every instance
        // of this fragment hands the host the same factory object.
        if (AuthPresenter.factory == null) {
            AuthPresenter.factory = new AuthPresenter.Factory();
        }
        return AuthPresenter.factory;
    }

    @Override
    protected final void setPresenter(Presenter presenter) {
        // The base class passes a raw Presenter, so the cast relies on the factory above producing
        // AuthPresenter instances.
        this.presenter = (AuthPresenter) presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        authView = new AuthView(getContext());
        authView.setOnLoginClickListener(this);
        authView.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().supportFinishAfterTransition();
            }
        });
        AppConfig config = App.getExtraInfo();
        authView.setRegisterUrl(config.getRegisterUrl());
        authView.setForgotUrl(config.getForgotUrl());
        // The stored address is filled in only on first creation, so a recreated form does not
        // have its field overwritten.
        if (savedInstanceState == null) {
            authView.setEmail(App.getAuthManager().store.getLastEmail());
        }
        return authView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment outlives its view, so the reference is dropped here; every method below
        // that touches authView relies on the view existing.
        authView = null;
    }

    @Override
    public final void onLogin(String email, String password) {
        // When offline, no request is started and the form stays editable with the offline
        // message.
        if (!App.getNetworkChecker().checkConnection(false)) {
            authView.showError(getString(R.string.offline));
            return;
        }
        // The form is locked before the request starts, so a second tap cannot start a second
        // sign-in.
        showSuccess();
        // The request runs on the io scheduler and its result is delivered on the Android main
        // thread, so the subscriber may update views.
        presenter.subscription = App.getAuthManager().signIn(email, password)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new AuthPresenter.SignInSubscriber(presenter));
    }

    /**
     * The sign-in is running: the form shows progress and takes no input.
     */
    @Override
    public final void showSuccess() {
        authView.progressBar.setVisibility(View.VISIBLE);
        authView.messageView.setVisibility(View.VISIBLE);
        authView.messageView.setText(R.string.auth_login_process);
        authView.emailField.setEnabled(false);
        authView.passwordField.setEnabled(false);
        authView.cancelButton.setEnabled(false);
        authView.loginButton.setEnabled(false);
        authView.registerLink.setEnabled(false);
        authView.forgotLink.setEnabled(false);
    }

    /**
     * Signed in: DialogActivity closes on refresh.
     */
    @Override
    public final void showSignedIn() {
        errorHandler.refresh();
    }

    @Override
    public final void showError(Throwable throwable) {
        // Sign-in API failures get a message chosen by their error code through AuthManager; a
        // service outage has its own text; any other throwable gets the generic unknown-error
        // text.
        int message;
        if (throwable instanceof AuthApiException) {
            message = AuthManager.getErrorResId(((AuthApiException) throwable).errorCode);
        } else if (throwable instanceof ServiceUnavailableException) {
            message = R.string.auth_error_service_unavailable;
        } else {
            message = R.string.auth_error_unknown;
        }
        authView.showError(getString(message));
    }

    @Override
    public final void showFailure() {
    }

    @Override
    public final void onId(long id) {
    }

    @Override
    protected final String getScreenName() {
        return "AuthDialogFragment";
    }
}
