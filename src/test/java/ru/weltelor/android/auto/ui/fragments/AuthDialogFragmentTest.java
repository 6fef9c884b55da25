/*
 * Tests signing in from the drawer header's dialog. openSignIn waits for the main activity to
 * finish loading, taps the header's sign-in button and builds a DialogActivity from the intent
 * started for result. One test has a wrong password refused and then the right one accepted,
 * checked through App.isLoggedIn and the header's name. The other checks that the register and
 * forgot links open the site's pages with ACTION_VIEW.
 */
package ru.weltelor.android.auto.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.SignIn;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.activity.DialogActivity;
import ru.weltelor.android.auto.ui.activity.MainActivity;
import ru.weltelor.android.auto.ui.views.AuthView;

/**
 * Signing in from the drawer's header, and the form's links to the site.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthDialogFragmentTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	/**
	 * Runs after every test, even a failed one, so a signed-in state never carries over into other
	 * tests.
	 */
	@After
	public void signOut() {
		SignIn.out();
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheRightOneSignsIn() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final DialogActivity dialog = openSignIn(main);
		final AuthView form = (AuthView) dialog.getContentFragment().getView();

		form.emailField.setText("ivan@example.ru");
		form.passwordField.setText("parol");
		form.loginButton.performClick();
		// The login button stays disabled while the request runs; its becoming enabled again is
		// taken as the sign that the refusal came back.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return form.loginButton.isEnabled();
			}
		});
		assertEquals(dialog.getString(R.string.auth_error_invalid_email_or_password), form.messageView.getText().toString());
		assertFalse(App.isLoggedIn());

		form.passwordField.setText("parol123");
		form.loginButton.performClick();
		// A successful sign-in finishes the dialog activity. The name is read afterwards from
		// main's header, which is updated by the sign-in.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialog.isFinishing();
			}
		});
		assertTrue(App.isLoggedIn());
		assertEquals("Иван Сергеевич Петров", ((TextView) main.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void registerAndForgotLinksOpenTheSitesPages() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DialogActivity dialog = openSignIn(main);
		AuthView form = (AuthView) dialog.getContentFragment().getView();

		// Each link starts an ACTION_VIEW intent whose data is a page on the site; it is read from
		// the dialog activity's shadow, not launched.
		form.registerLink.performClick();
		Intent register = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, register.getAction());
		assertEquals("http://cars.example/passport/register/", register.getDataString());

		form.forgotLink.performClick();
		assertEquals("http://cars.example/passport/forgot/", shadowOf(dialog).getNextStartedActivity().getDataString());
	}

	/** Waits for the app to load, then taps the header's sign-in button and opens the dialog it asks for. */
	private static DialogActivity openSignIn(final MainActivity main) throws Exception {
		// The content fragment is null or a LoadingFragment until start-up ends, and the header's
		// button is tapped only after that.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getContentFragment() != null && !(main.getContentFragment() instanceof LoadingFragment);
			}
		});
		main.findViewById(R.id.auth_button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
	}
}
