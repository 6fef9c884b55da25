/*
 * Brings MainActivity up through Robolectric and runs the main looper against the wall clock until
 * the screen settles. It then prints the content fragment, the title and the visible texts, and
 * opens the drawer to print its texts too. startServer runs first and decides whether a local
 * StandInServer is needed; stopServer undoes only what startServer set up. Screen.text gathers
 * every text that is printed.
 */
package ru.weltelor.android.auto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.server.StandInServer;
import ru.weltelor.android.auto.ui.activity.MainActivity;
import ru.weltelor.android.auto.ui.fragments.LoadingFragment;

/**
 * Launcher, not a test: starts the app under Robolectric, as the launcher icon would, and prints
 * what the main screen shows. App comes from the manifest, so App.onCreate and the start chain
 * (LoadingFragment, LookupTask, App.start) run for real. Every call goes to the stand-in server:
 * the one that auto.server names, or else one started here.
 * Run: mvn -o test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// An absent or empty auto.server means no server was named outside. Port 0 lets the system
		// pick a free port, and the property then hands that server's base URL to the app.
		if (System.getProperty("auto.server", "").isEmpty()) {
			server = StandInServer.start(0);
			System.setProperty("auto.server", server.baseUrl());
		}
		System.out.println("auto.server=" + System.getProperty("auto.server"));
	}

	@AfterClass
	public static void stopServer() {
		// server is null when the address came from outside, so an address that was given is
		// neither cleared nor stopped.
		if (server != null) {
			System.clearProperty("auto.server");
			server.stop();
		}
	}

	@Test
	public void launch() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// LookupTask works on AsyncTask's threads and posts its end to the main looper; the
		// content's own loads do the same. The main looper runs along with real time until the
		// loading screen is gone (or offers its retry) and the screen stays the same for a second,
		// 60 s at most.
		String retry = activity.getString(R.string.error_button);
		String shown = "";
		long stableSince = System.currentTimeMillis();
		long end = stableSince + TimeUnit.SECONDS.toMillis(60);
		while (System.currentTimeMillis() < end) {
			// Each round moves the paused looper 50 ms ahead and sleeps 50 ms of real time, so
			// background threads that post to it get both clock time and real time.
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
			String now = Screen.text(activity.getWindow().getDecorView());
			// Any change of text restarts the one-second window.
			if (!now.equals(shown)) {
				shown = now;
				stableSince = System.currentTimeMillis();
			} else if ((!(activity.getContentFragment() instanceof LoadingFragment) || now.contains(retry))
					&& System.currentTimeMillis() - stableSince > 1000) {
				break;
			}
		}
		System.out.println("== " + activity.getContentFragment().getClass().getSimpleName() + ", title: " + activity.getTitle());
		System.out.print(shown);

		// The drawer, as the menu button opens it.
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		// The drawer opens without animation; idling a second runs what the opening posted before
		// its texts are read.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		System.out.println("== drawer");
		System.out.print(Screen.text(activity.findViewById(R.id.drawer_frame)));
	}
}
