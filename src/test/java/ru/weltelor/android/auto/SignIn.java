/*
 * Signs in through App.getAuthManager and checks App.isLoggedIn straight after subscribing, so the
 * Single must deliver before subscribe returns. out clears the stored authorisation on the
 * manager's store.
 */
package ru.weltelor.android.auto;

import ru.weltelor.android.utils.library.authorization.session.Profile;
import rx.SingleSubscriber;

/**
 * Signs the stand-in server's seeded user in through the app's AuthManager, and out again.
 */
public final class SignIn {

	private SignIn() {
	}

	public static void seededUser() {
		App.getAuthManager().signIn("ivan@example.ru", "parol123").subscribe(new SingleSubscriber<Profile>() {
			@Override
			public void onSuccess(Profile value) {
			}

			@Override
			public void onError(Throwable error) {
				// A sign-in error fails the test from inside the callback.
				throw new AssertionError(error);
			}
		});
		if (!App.isLoggedIn()) {
			throw new AssertionError("not signed in");
		}
	}

	public static void out() {
		App.getAuthManager().store.clearAuth();
	}
}
