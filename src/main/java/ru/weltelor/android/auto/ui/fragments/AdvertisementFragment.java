/*
 * Shows one advert and offers the actions that fit it. The advert either comes parcelled in the
 * arguments or is fetched by a details request started in load. Each result reaches this view
 * through a DetailsView callback that updates the advertisement field and usually calls bind. bind
 * fills the views and the call button, then triggers onCreateOptionsMenu. Menu actions go to
 * MyAdsManager or SearchController with the same rubric params and a one-element id list, and
 * advId is the check that drops results meant for another advert.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.CatalogDictionary;
import ru.weltelor.android.auto.app.myads.MyAdsManager;
import ru.weltelor.android.auto.app.search.SearchController;
import ru.weltelor.android.auto.model.objects.Advertisement;
import ru.weltelor.android.auto.model.objects.Brand;
import ru.weltelor.android.auto.model.objects.ColorItem;
import ru.weltelor.android.auto.model.objects.IdName;
import ru.weltelor.android.auto.model.objects.PhoneItem;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.PhoneActionDialog;
import ru.weltelor.android.auto.ui.activity.PhotoList;
import ru.weltelor.android.auto.ui.callbacks.FabHost;
import ru.weltelor.android.auto.ui.fragments.dialogs.CaptchaDialogFragment;
import ru.weltelor.android.auto.ui.presenter.DetailsPresenter;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.views.ConfirmDialogBuilder;
import ru.weltelor.android.utils.library.view.EmptyView;
import rx.Single;
import rx.schedulers.Schedulers;

/**
 * Подробности объявления: фото, цена, параметры, телефоны продавца. A guest's complaint goes with
 * a captcha; the user's own advert can be edited, hidden, shown, prolonged and deleted. Results
 * come back through DetailsPresenter, which keeps them while the view is away.
 */
public final class AdvertisementFragment extends BaseFragment implements DetailsPresenter.DetailsView {

	/**
	 * The host activity must implement this interface.
	 */
	public interface AdvertisementListener {

		void openUserList(RubricParams rubricParams, long userId);

		void openAdvertisementDetail(RubricParams rubricParams, Advertisement advertisement);

		void finishScreen();

		void closeScreen(RubricParams rubricParams);

		void onSearchCleared();
	}

	/**
	 * Item ids used by onCreateOptionsMenu and onOptionsItemSelected; they only need to be
	 * distinct within this menu.
	 */
	private static final int MENU_FAVORITE = 1;
	private static final int MENU_SMS = 2;
	private static final int MENU_ABUSE = 3;
	private static final int MENU_EDIT = 4;
	private static final int MENU_HIDE = 5;
	private static final int MENU_SHOW = 6;
	private static final int MENU_PROLONG = 7;
	private static final int MENU_REMOVE = 8;
	private static final int MENU_NOTE = 9;

	/**
	 * Request code that onActivityResult matches to take the captcha answer from
	 * CaptchaDialogFragment.
	 */
	private static final int REQUEST_CAPTCHA = 22;

	private DetailsPresenter presenter;
	private AdvertisementListener listener;

	/**
	 * advId names the advert this screen shows. advertisement stays null until it is passed in or
	 * loaded, and most handlers do nothing while it is null.
	 */
	private long advId;
	private RubricParams rubricParams;
	private Advertisement advertisement;
	/**
	 * Needed only for gears titles and may stay null, in which case bind shows the bare title.
	 */
	private Brand brand;
	/**
	 * Complaint text kept between the dialog and sendAbuse, because a guest first goes through the
	 * captcha dialog.
	 */
	private String abuseText;

	private EmptyView emptyView;
	private View contentView;
	/**
	 * One listener reused by every error view, so Retry always reruns load.
	 */
	private View.OnClickListener retryListener;

	public static Bundle createArguments(Advertisement advertisement, Brand brand, RubricParams rubricParams) {
		// Full arguments: because the advert is included, onActivityCreated shows it at once
		// without a request.
		Bundle args = createArgumentsById(advertisement.advId, rubricParams, false);
		args.putParcelable("advertisement", advertisement);
		args.putParcelable("brand", brand);
		return args;
	}

	/**
	 * @param recommended the advert is opened again and is loaded anew
	 */
	public static Bundle createArgumentsById(long advId, RubricParams rubricParams, boolean recommended) {
		// Only the id and rubric are stored, so advertisement reads as null and onActivityCreated
		// fetches the advert.
		Bundle args = new Bundle();
		args.putLong("advId", advId);
		args.putParcelable("rubric", rubricParams);
		args.putBoolean("recommended", recommended);
		return args;
	}

	@Override
	protected final PresenterFactory<DetailsPresenter> createPresenterFactory() {
		return DetailsPresenter.getFactory();
	}

	@Override
	protected final void setPresenter(Presenter presenter) {
		// The cast depends on createPresenterFactory returning a DetailsPresenter factory. The
		// presenter gets the current id and rubric, and readArguments sends them again whenever
		// they change later.
		this.presenter = (DetailsPresenter) presenter;
		this.presenter.setParams(advId, rubricParams);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host activity does not implement AdvertisementListener.
		listener = (AdvertisementListener) getActivity();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach so the fragment holds no reference to the old activity.
		listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over arguments, so a recreated screen keeps the advert it last showed,
		// including one switched to by restoreState.
		readArguments(savedInstanceState != null ? savedInstanceState : getArguments());
		retryListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		};
		// The menu items depend on the loaded advert; see onCreateOptionsMenu.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_advertisement, container, false);
		emptyView = (EmptyView) view.findViewById(R.id.empty);
		contentView = view.findViewById(R.id.adv_content);
		view.findViewById(R.id.adv_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery opens only when there are photos; a tap before loading is ignored.
				if (advertisement != null && !advertisement.photos.isEmpty()) {
					startActivity(PhotoList.createIntent(getActivity(), advertisement.title, advertisement.photos));
				}
			}
		});
		view.findViewById(R.id.adv_user_ads).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (advertisement != null) {
					listener.openUserList(rubricParams, advertisement.userId);
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A parcelled advert is shown directly; otherwise a request is started.
		if (advertisement != null) {
			showAdvertisement(advertisement);
		} else {
			load();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The button belongs to the activity and holds a listener that references this fragment,
		// so it is cleared and hidden when this view goes away.
		FloatingActionButton fab = getFab();
		if (fab != null) {
			fab.setOnClickListener(null);
			fab.hide();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The loaded advert and brand are saved as well, so recreation shows them without a new
		// request.
		outState.putLong("advId", advId);
		outState.putParcelable("rubric", rubricParams);
		outState.putParcelable("advertisement", advertisement);
		outState.putParcelable("brand", brand);
	}

	/**
	 * Another advert in the same pane (large screens).
	 */
	@Override
	public final void restoreState(Bundle args) {
		super.restoreState(args);
		readArguments(args);
		if (advertisement != null) {
			showAdvertisement(advertisement);
		} else {
			load();
		}
	}

	/**
	 * The user signed in or out: favourite and ownership are loaded anew.
	 */
	@Override
	public final void reloadData() {
		load();
	}

	private void readArguments(Bundle args) {
		// Missing keys read as 0 or null; with only the id and rubric, advertisement becomes null
		// and the caller then loads.
		advId = args.getLong("advId");
		rubricParams = args.getParcelable("rubric");
		advertisement = args.getParcelable("advertisement");
		brand = args.getParcelable("brand");
		if (presenter != null) {
			presenter.setParams(advId, rubricParams);
		}
	}

	private void load() {
		// Without a connection, the error view with Retry is shown and no request is made.
		if (!App.getNetworkChecker().checkConnection(false)) {
			onNetworkLost();
			return;
		}
		showLoading();
		// The request carries the current sign-in, so favourite and ownership come for this user.
		rubricParams.token = App.isLoggedIn() ? App.getAuthManager().store.getAuthData().token : "";
		SearchController controller = App.getSearchController();
		// Nothing is returned here; the result arrives later through showAdvertisement or an error
		// callback.
		controller.advertisementTask.execute(new SearchController.DetailsCall(controller, rubricParams, advId));
	}

	private boolean isGearsRubric() {
		// Compares only the top rubric; gears titles are prefixed with the brand.
		return "gears".equals(rubricParams.rubric);
	}

	private FloatingActionButton getFab() {
		return getActivity() instanceof FabHost ? ((FabHost) getActivity()).getFab() : null;
	}

	private ArrayList<String> getPhoneNumbers() {
		ArrayList<String> numbers = new ArrayList<>();
		for (PhoneItem phone : advertisement.phones) {
			// Code and number are joined with no separator, so code "8" and number "1234567" give
			// "81234567".
			numbers.add(phone.code + phone.number);
		}
		return numbers;
	}

	private void showPhones(PhoneActionDialog.ActionHandler action) {
		// The same chooser serves calls and SMS; the handler decides what a picked number does.
		new PhoneActionDialog(getActivity(), action).showChoices(getPhoneNumbers());
	}

	private void bind() {
		View view = getView();
		// Results can arrive after the view is destroyed; without a view there is nothing to fill.
		if (view == null) {
			return;
		}
		Advertisement adv = advertisement;
		CatalogDictionary dictionary = App.getCatalogDictionary();

		String title = adv.title;
		// A gears advert with a known brand gets the brand as a title prefix; until showBrands
		// finds it, the plain title is shown.
		if (isGearsRubric() && brand != null) {
			title = brand.title + " " + adv.title;
		}
		((TextView) view.findViewById(R.id.adv_title)).setText(title);
		((TextView) view.findViewById(R.id.adv_price)).setText(adv.price > 0
				? getString(R.string.price_prepared, App.getTextFormatter().formatNumber(adv.price)) : "");

		List<String> params = new ArrayList<>();
		if (adv.year > 0) {
			params.add(getString(R.string.sr_year, adv.year));
		}
		// A mileage of 0 adds the new-car string instead of a mileage line, so an advert with only
		// a year and mileage 0 shows the year and that string, joined by a comma.
		params.add(adv.mileage > 0 ? getString(R.string.sr_mileage, App.getTextFormatter().formatNumber(adv.mileage)) : getString(R.string.sr_is_new));
		if (adv.engineCapacity > 0) {
			params.add(getString(R.string.sr_engine_capacity, dictionary.getEngineCapacityTitle(String.valueOf(adv.engineCapacity))));
		}
		// Codes are looked up as strings. A color missing from the dictionary adds nothing, and
		// the entry's code field is the text shown.
		ColorItem color = adv.color > 0 ? dictionary.getColor(String.valueOf(adv.color)) : null;
		if (color != null) {
			params.add(color.code);
		}
		if (adv.rudder > 0) {
			params.add(dictionary.getRudderTitle(String.valueOf(adv.rudder)));
		}
		((TextView) view.findViewById(R.id.adv_params)).setText(TextUtils.join(", ", params));
		((TextView) view.findViewById(R.id.adv_details)).setText(adv.details);

		// The advert number comes first, then city, update date and favourite note, each on its
		// own line and skipped when empty.
		StringBuilder info = new StringBuilder(getString(R.string.adv_number, adv.advId));
		if (!TextUtils.isEmpty(adv.cityName)) {
			info.append('\n').append(adv.cityName);
		}
		if (adv.dateUpdate != null) {
			info.append('\n').append(App.getTextFormatter().formatDate(R.string.format_date_with_time, adv.dateUpdate));
		}
		if (!TextUtils.isEmpty(adv.favRemark)) {
			info.append('\n').append(adv.favRemark);
		}
		((TextView) view.findViewById(R.id.adv_info)).setText(info);
		// The link to the seller's other adverts is hidden on the user's own advert.
		view.findViewById(R.id.adv_user_ads).setVisibility(adv.my ? View.GONE : View.VISIBLE);

		ImageView photo = (ImageView) view.findViewById(R.id.adv_photo);
		if (adv.photos.isEmpty()) {
			photo.setVisibility(View.GONE);
		} else {
			photo.setVisibility(View.VISIBLE);
			// Only the first photo's large URL is loaded here; the rest open in the gallery.
			ImageLoader.getInstance().displayImage(adv.photos.get(0).largePhoto.url, photo, App.getDisplayOptions());
		}

		// The seller is called from the floating button.
		FloatingActionButton fab = getFab();
		if (fab != null) {
			// No call button for the user's own advert or for one without phones.
			if (adv.my || adv.phones.isEmpty()) {
				fab.hide();
			} else {
				fab.setImageResource(android.R.drawable.sym_action_call);
				fab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPhones(new PhoneActionDialog.DialAction());
					}
				});
				fab.show();
			}
		}

		emptyView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		// Rebuilds the options menu now that the advert is known.
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu stays empty before the advert is loaded; bind invalidates it later.
		if (advertisement == null) {
			return;
		}
		// Owners manage the advert, and Hide or Show is offered according to its current
		// visibility.
		if (advertisement.my) {
			menu.add(0, MENU_EDIT, 0, R.string.adv_edit);
			if (advertisement.visible) {
				menu.add(0, MENU_HIDE, 0, R.string.ab_my_hide);
			} else {
				menu.add(0, MENU_SHOW, 0, R.string.ab_my_show);
			}
			menu.add(0, MENU_PROLONG, 0, R.string.ab_my_prolong);
			menu.add(0, MENU_REMOVE, 0, R.string.ab_my_remove);
		} else {
			// Favourites need sign-in, and a note is offered only once the advert is a favourite.
			if (App.isLoggedIn()) {
				menu.add(0, MENU_FAVORITE, 0, advertisement.favorite ? R.string.ab_fav_remove : R.string.ab_fav_add);
				if (advertisement.favorite) {
					menu.add(0, MENU_NOTE, 0, R.string.adv_note);
				}
			}
			if (!advertisement.phones.isEmpty()) {
				menu.add(0, MENU_SMS, 0, R.string.adv_sms);
			}
			menu.add(0, MENU_ABUSE, 0, R.string.adv_abuse);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every MyAdsManager call here acts on a one-element list holding this advert.
		List<Long> ids = Collections.singletonList(advId);
		switch (item.getItemId()) {
			case MENU_FAVORITE:
				// Toggles based on the last state received; setFavorite updates it when the
				// presenter reports the change.
				if (advertisement.favorite) {
					App.getMyAdsManager().removeFromFavorites(rubricParams, ids, "DetailsPresenter");
				} else {
					App.getMyAdsManager().addToFavorites(rubricParams, advId, "DetailsPresenter");
				}
				return true;
			case MENU_SMS:
				showPhones(new PhoneActionDialog.SmsAction());
				return true;
			case MENU_ABUSE:
				askAbuse();
				return true;
			case MENU_NOTE:
				askNote();
				return true;
			case MENU_EDIT:
				// Editing is handed to the host together with the loaded advert.
				listener.openAdvertisementDetail(rubricParams, advertisement);
				return true;
			case MENU_HIDE:
				App.getMyAdsManager().hideAds(rubricParams, ids, "DetailsPresenter");
				return true;
			case MENU_SHOW:
				App.getMyAdsManager().showAds(rubricParams, ids, "DetailsPresenter");
				return true;
			case MENU_PROLONG:
				askProlong();
				return true;
			case MENU_REMOVE:
				// Deletion waits for the confirmation dialog.
				new ConfirmDialogBuilder(getActivity(), new ConfirmDialogClickListener(this), null)
						.setMessage(R.string.conf_dialog_message_ads)
						.show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The deletion was confirmed.
	 */
	final void deleteAdvertisement() {
		// The outcome arrives later through the presenter callbacks, not as a return value.
		App.getMyAdsManager().deleteAds(rubricParams, Collections.singletonList(advId), "DetailsPresenter");
	}

	private void askProlong() {
		// Keys and labels come from the same map in the same iteration order, so index which
		// selects the key of the tapped label.
		Map<String, String> periods = App.getCatalogDictionary().getPeriodProlong();
		final List<String> values = new ArrayList<>(periods.keySet());
		final String[] labels = periods.values().toArray(new String[periods.size()]);
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.my_prolong_dialog_title)
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Example: with keys "7" and "30", tapping the second label passes 30; a
						// key that is not a number throws NumberFormatException here.
						App.getMyAdsManager().prolongAds(rubricParams, Collections.singletonList(advId),
								Long.valueOf(values.get(which)), "DetailsPresenter");
					}
				})
				.show();
	}

	/**
	 * A note on a favourite advert: the server keeps it with the favourite, and DetailsPresenter
	 * hands the saved text back through setRubricName.
	 */
	private void askNote() {
		final EditText text = new EditText(getActivity());
		// Starts from the current note so it can be edited or cleared.
		text.setText(advertisement.favRemark);
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.adv_note)
				.setView(text)
				.setNegativeButton(R.string.conf_dialog_cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Trimmed; an empty result is still sent.
						String remark = text.getText().toString().trim();
						MyAdsManager manager = App.getMyAdsManager();
						manager.flagTask.executeWithParams(new MyAdsManager.RemarkCall(manager, rubricParams, advId, remark),
								new IdName(advId, remark));
					}
				})
				.show();
	}

	private void askAbuse() {
		final EditText text = new EditText(getActivity());
		text.setHint(R.string.adv_abuse_hint);
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.adv_abuse)
				.setView(text)
				.setNegativeButton(R.string.conf_dialog_cancel, null)
				.setPositiveButton(R.string.adv_abuse, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Kept in the field because on the captcha path sendAbuse runs later, from
						// onActivityResult.
						abuseText = text.getText().toString();
						if (App.isLoggedIn()) {
							// Signed-in users need no captcha, so an empty code is sent.
							sendAbuse("");
						} else {
							// A guest confirms the complaint with a captcha code.
							CaptchaDialogFragment captcha = new CaptchaDialogFragment();
							// The captcha result comes back to this fragment's onActivityResult
							// under REQUEST_CAPTCHA.
							captcha.setTargetFragment(AdvertisementFragment.this, REQUEST_CAPTCHA);
							captcha.show(getFragmentManager(), "captcha");
						}
					}
				})
				.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled captcha sends nothing; other requests fall through to the base class.
		if (requestCode == REQUEST_CAPTCHA && resultCode == Activity.RESULT_OK) {
			sendAbuse(CaptchaDialogFragment.getCaptchaCode(data));
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The answer reaches DetailsPresenter through RxBus: onAdvertisementMissing on success,
	 * showThrowable on failure.
	 */
	private void sendAbuse(String captchaCode) {
		SearchController controller = App.getSearchController();
		// The current sign-in token goes with the complaint, empty for a guest.
		rubricParams.token = App.isLoggedIn() ? App.getAuthManager().store.getAuthData().token : "";
		// The call runs on the io scheduler and its result is delivered on the main thread.
		Single.fromCallable(new SearchController.AbuseCall(controller, rubricParams, advId, abuseText, captchaCode))
				.subscribeOn(Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new SearchController.BusResultSubscriber(controller));
	}

	@Override
	public final void showAdvertisement(Advertisement advertisement) {
		// Drops a result for another advert, such as one requested before restoreState switched
		// this pane.
		if (advertisement.advId != advId) {
			return;
		}
		this.advertisement = advertisement;
		// A part is shown with its car brand, which comes from the brands list.
		if (isGearsRubric() && brand == null) {
			// The brand arrives later through showBrands, which then rebinds.
			App.getFormCache().startLoad(rubricParams.rubric, rubricParams.subrubric, "DetailsPresenter");
		}
		bind();
	}

	@Override
	public final void showBrands(Map<String, Brand> brands) {
		if (advertisement != null) {
			// Brands are keyed by the id as text; a missing key leaves brand null and the plain
			// title.
			brand = brands.get(String.valueOf(advertisement.brandId));
			bind();
		}
	}

	public final void showLoadError(long errorCode) {
		// Works only after onCreateView; before that there are no views to switch.
		if (emptyView != null) {
			contentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.showError(getString(R.string.error_default), getString(R.string.error_button), retryListener);
			navigationController.showEmptyError(errorCode, emptyView, getString(R.string.error_default));
		}
	}

	@Override
	public final void showLoading() {
		if (emptyView != null) {
			contentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.showProgress("");
		}
	}

	@Override
	public final void onNetworkLost() {
		if (emptyView != null) {
			contentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.showError(getString(R.string.error_connection), getString(R.string.error_button), retryListener);
		}
	}

	@Override
	public final void setFavorite(boolean isFavorite) {
		if (advertisement != null) {
			// Only the menu changes; the cached advert keeps the new state for the next toggle.
			advertisement.favorite = isFavorite;
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public final void setHiddenState(boolean visible, boolean isOwner) {
		if (advertisement != null) {
			// Only visibility is stored; the rebuilt menu swaps Hide and Show.
			advertisement.visible = visible;
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public final void setRubricName(String name) {
		if (advertisement != null) {
			advertisement.favRemark = name;
			// Redrawn so that the info block shows the new note.
			bind();
		}
	}

	@Override
	public final void showThrowable(Throwable error) {
		navigationController.showThrowable(error, getString(R.string.error_default));
	}

	@Override
	public final void showError(long traceId, String message) {
		navigationController.showError(traceId, message);
	}

	@Override
	public final void showDeleteError(long traceId, String message) {
		navigationController.showError(traceId, message);
	}

	@Override
	public final void showFavoriteError(long traceId) {
		navigationController.showError(traceId, getString(R.string.error_default));
	}

	@Override
	public final void showFlagError(long traceId) {
		navigationController.showError(traceId, getString(R.string.error_default));
	}

	@Override
	public final void showProlongError(long traceId, String message) {
		navigationController.showError(traceId, message);
	}

	/**
	 * The complaint was accepted.
	 */
	@Override
	public final void onAdvertisementMissing() {
		Toast.makeText(getActivity(), R.string.adv_abuse_sent, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onRetry() {
		load();
	}

	@Override
	public final void onRefresh() {
		load();
	}

	@Override
	public final void onDeleted(boolean isOwner) {
		// The host decides how to leave the screen once the advert is deleted.
		listener.finishScreen();
	}

	@Override
	public final void onProlonged() {
		Toast.makeText(getActivity(), R.string.adv_prolonged, Toast.LENGTH_LONG).show();
		// Reloads so the prolonged advert's new data is shown.
		load();
	}

	@Override
	public final void onRemoved() {
		listener.closeScreen(rubricParams);
	}

	@Override
	public final void showSuccess() {
	}

	@Override
	public final void showFailure() {
	}

	@Override
	public final void onId(long id) {
		// A bare id from the presenter is shown as a load error with that code.
		showLoadError(id);
	}

	@Override
	protected final String getScreenName() {
		return "AdvertisementFragment";
	}
}
