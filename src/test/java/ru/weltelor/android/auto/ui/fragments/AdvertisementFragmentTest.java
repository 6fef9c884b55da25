/*
 * Opens adverts from the result list of the "motors" rubric and checks their details screen and
 * its actions: the seller's other adverts, dialing and texting, full-screen photos and sharing,
 * starring, and complaints from a signed-in user and from a guest through a captcha. Each test
 * starts with openFromList. That method lays out the RecyclerView by hand so its rows exist, taps
 * the row with the given title and builds a SecondaryActivity from the intent the tap started.
 * Other intents the app starts are also taken from Robolectric's shadow and built by hand, and
 * effects on the server are read through Held and awaited with Wait.until.
 */
package ru.weltelor.android.auto.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import ru.weltelor.android.auto.Screen;
import ru.weltelor.android.auto.SignIn;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.model.objects.AdvShort;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.server.Held;
import ru.weltelor.android.auto.ui.activity.PhotoList;
import ru.weltelor.android.auto.ui.activity.SecondaryActivity;

/**
 * An advert's details, opened from a row of the result list.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementFragmentTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void aTappedRowOpensTheAdvertAndItsSellersOtherAdverts() throws Exception {
		SecondaryActivity details = openFromList("Toyota Camry, 2017");
		// The formatted price may use a non-breaking or narrow no-break space as its thousands
		// separator, so both become plain spaces before the comparison.
		assertEquals("1 650 000 руб.", text(details, R.id.adv_price).replace('\u00a0', ' ').replace('\u202f', ' '));
		assertEquals("Максимальная комплектация, рассмотрю обмен.", text(details, R.id.adv_details));
		assertTrue(text(details, R.id.adv_info).startsWith("Объявление № 3\nЧелябинск"));

		// The seller's adverts open in a new SecondaryActivity; the wait holds until its result
		// list fragment exists and has at least one advert loaded.
		details.findViewById(R.id.adv_user_ads).performClick();
		final SecondaryActivity seller = Robolectric.buildActivity(SecondaryActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				SearchResultFragment list = SearchResultFragmentTest.listOf(seller);
				return list != null && SearchResultFragmentTest.adverts(list).size() > 0;
			}
		});
		String shown = Screen.text(seller.findViewById(R.id.list));
		assertTrue(shown, shown.contains("LADA (ВАЗ) Granta, 2018") && shown.contains("Toyota Camry, 2017"));
		// Every listed advert must carry user id 2001, so the list is checked as filtered by
		// seller and not only by its text.
		for (AdvShort advert : SearchResultFragmentTest.adverts(SearchResultFragmentTest.listOf(seller))) {
			assertEquals(2001L, advert.userId);
		}
		assertEquals("Объявления пользователя в рубрике «Легковые автомобили»\n", Screen.text(seller.findViewById(R.id.type)));
		// Menu item 8, which on a saved search's results opens the search form, is absent from a
		// seller's list.
		assertNull(shadowOf(seller).getOptionsMenu().findItem(8));
	}

	@Test
	public void theSellerIsCalledFromTheButtonAndTextedFromTheMenu() throws Exception {
		SecondaryActivity details = openFromList("LADA (ВАЗ) Granta, 2018");
		// The action button shows a list dialog and its first entry starts a dial intent. Menu
		// item 2 shows another list whose first entry starts SENDTO. Both use the same number from
		// the advert.
		details.findViewById(R.id.action_button).performClick();
		pick(0);
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:3512001234", dial.getDataString());

		SearchFormFragmentTest.menu(details, 2);
		pick(0);
		Intent sms = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:3512001234", sms.getDataString());
	}

	@Test
	public void thePhotosOpenFullScreenAndOneIsShared() throws Exception {
		SecondaryActivity details = openFromList("LADA (ВАЗ) Granta, 2018");
		details.findViewById(R.id.adv_photo).performClick();
		// Tapping the photo starts PhotoList. The title counts from one and follows the pager's
		// current item, so moving to item 1 shows "2 из 2".
		PhotoList photos = Robolectric.buildActivity(PhotoList.class, shadowOf(details).getNextStartedActivity()).setup().get();
		assertEquals("LADA (ВАЗ) Granta, 2018: фото 1 из 2", photos.getSupportActionBar().getTitle().toString());
		ViewPager pager = SearchFormFragmentTest.find(photos.getWindow().getDecorView(), ViewPager.class);
		pager.setCurrentItem(1);
		assertEquals("LADA (ВАЗ) Granta, 2018: фото 2 из 2", photos.getSupportActionBar().getTitle().toString());

		// A tap dims the system bars; the next one brings them back.
		View decor = photos.getWindow().getDecorView();
		pager.getChildAt(0).performClick();
		// Only the low-profile bit is checked, by masking, so other system UI flags the activity
		// sets do not affect the result.
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE);
		pager.getChildAt(0).performClick();
		assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE);

		Menu menu = shadowOf(photos).getOptionsMenu();
		// The first menu item shares the photo. The app wraps ACTION_SEND in a chooser, so the
		// text is read from the chooser's EXTRA_INTENT. It ends with the second photo's path
		// because the pager was left on item 1.
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		Intent chooser = shadowOf(photos).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("LADA (ВАЗ) Granta, 2018: http://") && text.endsWith("/img/f2/large.png"));
	}

	@Test
	public void aSignedInUserReportsAnAdvertAndStarsIt() throws Exception {
		SignIn.seededUser();
		try {
			final SecondaryActivity details = openFromList("BMW X5, 2015");
			// The number of held complaints is read before reporting, so the new one is found at
			// that index whatever earlier tests left on the server.
			int abuses = Held.abuses(server.server()).size();
			SearchFormFragmentTest.menu(details, 3);
			AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
			SearchFormFragmentTest.find(ask.getWindow().getDecorView(), EditText.class).setText("Продано");
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitForAbuses(abuses + 1);
			Map<String, Object> abuse = Held.abuses(server.server()).get(abuses);
			assertEquals("Продано", abuse.get("Text"));
			// For a signed-in user the complaint goes straight through with the seeded user's id;
			// no captcha dialog is handled, unlike in the guest test.
			assertEquals(1001L, abuse.get("UserID"));

			// The star item adds the advert to the favourites or takes it out, as the server holds it.
			final boolean starred = Held.favorites(server.server()).containsKey(5L);
			// The first wait needs both the server's favourites to flip and the menu title to
			// offer the opposite action. The second tap must put the server back to the state it
			// was found in, so the test leaves the favourites as they were.
			SearchFormFragmentTest.menu(details, 1);
			Wait.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return Held.favorites(server.server()).containsKey(5L) != starred
							&& shadowOf(details).getOptionsMenu().findItem(1).getTitle().toString()
							.equals(starred ? "Добавить в избранное" : "Удалить из избранного");
				}
			});
			SearchFormFragmentTest.menu(details, 1);
			Wait.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return Held.favorites(server.server()).containsKey(5L) == starred;
				}
			});
		} finally {
			SignIn.out();
		}
	}

	@Test
	public void aGuestConfirmsTheComplaintWithTheCaptcha() throws Exception {
		final SecondaryActivity details = openFromList("Toyota RAV4, 2021");
		int abuses = Held.abuses(server.server()).size();
		SearchFormFragmentTest.menu(details, 3);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		SearchFormFragmentTest.find(ask.getWindow().getDecorView(), EditText.class).setText("Мошенник");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the complaint request run, and its reply brings up the dialog fragment
		// tagged "captcha". The wait holds until the code image view in that dialog becomes
		// visible.
		shadowOf(Looper.getMainLooper()).idle();
		final AlertDialog captcha = (AlertDialog) ((DialogFragment) details.getSupportFragmentManager()
				.findFragmentByTag("captcha")).getDialog();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return captcha.findViewById(R.id.captcha_code).getVisibility() == View.VISIBLE;
			}
		});

		// Confirming with the text field still empty is refused with a toast, and the dialog stays
		// open for another try.
		captcha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Введите код с картинки", ShadowToast.getTextOfLatestToast());
		assertTrue(captcha.isShowing());

		((EditText) captcha.findViewById(R.id.captcha_text)).setText(Held.lastCaptchaCode(server.server()));
		// Held.lastCaptchaCode gives back the code the server issued last, so typing it lets the
		// complaint be recorded.
		captcha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForAbuses(abuses + 1);
		assertEquals("Мошенник", Held.abuses(server.server()).get(abuses).get("Text"));
		// The success toast can come after the server has recorded the complaint, so it is awaited
		// on its own.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Жалоба отправлена".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Polls until the server's list of complaints has exactly count entries; a count that jumps
	 * past it never matches.
	 */
	private void waitForAbuses(final int count) throws Exception {
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Held.abuses(server.server()).size() == count;
			}
		});
	}

	/** Taps the row of an advert in the list of all cars and opens what the tap starts. */
	private static SecondaryActivity openFromList(String title) throws Exception {
		// Opens the search results of the "motors" rubric with empty params through
		// SearchResultFragmentTest.open.
		SecondaryActivity list = SearchResultFragmentTest.open(RubricParams.createFromRubrics("motors", ""), new Params());
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.list);
		// The list is measured and laid out by hand at 480x3000 so that rows are bound as
		// children; a row placed below that height is not found.
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 3000);
		// Every row whose text holds the title is tapped, and only the next started intent is
		// taken, so the earliest tap wins when several rows match.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (Screen.text(rows.getChildAt(i)).contains(title)) {
				rows.getChildAt(i).performClick();
			}
		}
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The intent must name AdvertisementFragment as the fragment SecondaryActivity hosts. The
		// content view becomes visible only once the advert has loaded, and the title is checked
		// after that.
		assertEquals(AdvertisementFragment.class, intent.getSerializableExtra("SecondaryActivity.fragment_class"));
		final SecondaryActivity details = Robolectric.buildActivity(SecondaryActivity.class, intent).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return details.findViewById(R.id.adv_content).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(title, text(details, R.id.adv_title));
		return details;
	}

	private static String text(SecondaryActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks an entry of the shown list dialog. */
	private static void pick(int index) {
		// Works on the latest shown dialog, so the list dialog must have been opened just before;
		// the click goes through the ListView's shadow.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		shadowOf(items).performItemClick(index);
	}
}
