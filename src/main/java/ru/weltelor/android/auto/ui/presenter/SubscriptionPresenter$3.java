package ru.weltelor.android.auto.ui.presenter;

import ru.weltelor.android.auto.App;

public final class SubscriptionPresenter$3 implements rx.functions.Action0 {
    final SubscriptionPresenter presenter;

    public SubscriptionPresenter$3(SubscriptionPresenter subscriptionPresenter) {
        this.presenter = subscriptionPresenter;
    }

    @Override
    public final void call() {
        // Reads no presenter state; it touches only the app-wide prefs with a fixed key.
        App.getAuthManager().api.cancelRequests((Object) "Passport_Profile");
    }
}
