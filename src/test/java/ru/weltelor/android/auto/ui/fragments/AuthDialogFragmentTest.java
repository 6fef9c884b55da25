package ru.weltelor.android.auto.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.activity.DialogActivity;
import ru.weltelor.android.auto.ui.activity.MainActivity;
import ru.weltelor.android.auto.ui.views.AuthView;

@RunWith(RobolectricTestRunner.class)
public class AuthDialogFragmentTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void signInFromTheDrawer() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 100; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(100); }
 try { App.start(null); } catch (Throwable t) { t.printStackTrace(System.out); }
		System.out.println("FRAG2 " + App.isUnavailable() + " " + App.getCatalogDictionary().isConfigComplete());
		System.out.println("FRAG " + main.getContentFragment() + " " + App.isUnavailable());
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !(main.getContentFragment() instanceof LoadingFragment);
			}
		});
		main.findViewById(R.id.auth_button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
		final DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		final AuthView form = (AuthView) dialog.getContentFragment().getView();
		form.emailField.setText("ivan@example.ru");
		form.passwordField.setText("wrong");
		form.loginButton.performClick();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return form.loginButton.isEnabled();
			}
		});
		System.out.println("MSG " + form.messageView.getText());
		form.passwordField.setText("parol123");
		form.loginButton.performClick();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialog.isFinishing();
			}
		});
		System.out.println("NAME " + ((TextView) main.findViewById(R.id.name)).getText());
		App.getAuthManager().store.clearAuth();
	}
}
