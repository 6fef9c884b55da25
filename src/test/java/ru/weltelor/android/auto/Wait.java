/*
 * Polling helpers for tests. until idles the main looper and checks a condition every 20 ms, up to
 * 500 times. forAppTasks uses it to wait until App's manager executors and the form cache report
 * nothing running.
 */
package ru.weltelor.android.auto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.myads.MyAdsManager;
import ru.weltelor.android.auto.app.photos.PhotoRepository;
import ru.weltelor.android.auto.app.queries.QueryRepository;
import ru.weltelor.android.auto.app.search.SearchController;

/**
 * Runs the paused main looper, up to 10 s, until a condition holds; background tasks and Rx io
 * threads deliver to it meanwhile.
 */
public final class Wait {

	private Wait() {
	}

	public static void until(Callable<Boolean> condition) throws Exception {
		// 500 rounds of 20 ms of sleep make the 10 s bound; time spent idling comes on top, so the
		// real wait can be longer.
		for (int i = 0; i < 500; i++) {
			// Idling before each check delivers results that background threads have already
			// posted, so the condition sees them.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met within 10 s");
	}

	/**
	 * App's managers outlive a test, while a task's end is posted to the test's own main looper: a
	 * task still running when a test ends stays "running" for good and blocks the next tests. A
	 * test waits here at its end, after signing out (the screens reload on it); bounded, since a
	 * task left running by an earlier test is not this test's failure.
	 */
	public static void forAppTasks() throws Exception {
		// A one-element array lets the anonymous Callable record what it last saw running, for the
		// message after a timeout.
		final String[] running = new String[1];
		try {
			until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					MyAdsManager ads = App.getMyAdsManager();
					QueryRepository queries = App.getQueryRepository();
					SearchController search = App.getSearchController();
					PhotoRepository photos = App.getPhotoRepository();
					List<RequestExecutor<?, ?>> executors = Arrays.<RequestExecutor<?, ?>>asList(ads.favsCountTask,
							ads.myAdsCountTask, ads.statTask, ads.addFavTask, ads.removeFavTask, ads.deleteTask,
							ads.hideTask, ads.showTask, ads.prolongTask, ads.flagTask, ads.summaryTask,
							ads.rubricSummaryTask, ads.profileTask, queries.newCountLoader, queries.countLoader,
							queries.lastDateLoader, queries.clearLoader, queries.detailsLoader, queries.deleteLoader,
							queries.saveLoader, search.saveTask, search.clearTask, search.advertisementTask,
							photos.photoLoader, photos.deleteLoader, photos.prepareLoader);
					// Returns false at the first executor still running and names that executor's
					// observable class. Only when all are idle does it look at the form cache.
					for (RequestExecutor<?, ?> executor : executors) {
						if (executor.hasRunning()) {
							running[0] = executor.observable.getClass().getSimpleName();
							return false;
						}
					}
					// Set before the form cache check, so a timeout spent there is reported as a
					// brand load.
					running[0] = "a brand load";
					return !App.getFormCache().isLoading("FormControllerPresenter");
				}
			});
		} catch (AssertionError e) {
			System.out.println("still running after the test: " + running[0]);
		}
	}
}
