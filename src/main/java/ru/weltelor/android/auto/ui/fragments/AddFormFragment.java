/*
 * Shows one page of the ad-submission form inside a pager and, when showInfo is set, a banner
 * above the list about the signed-in user's profile and ad counts. The argument flags set the
 * layout. showButton adds a continue footer that checks the page through the FormController taken
 * from the parent fragment, and showInfo turns on the presenter and the account checks. updateView
 * runs on every resume and after reloadData. It moves from login state to profile to status, and
 * showProfile and showStatus cache what they receive so that a recreated fragment restores it from
 * saved state. The form fields are bound to the list only when setInfoVisible(true) is reached, so
 * a banned profile, or a status where sinceTime minus lastTime is not positive, leaves only the
 * banner on screen.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.param.BaseParams;
import ru.weltelor.android.auto.app.myads.MyAdsManager;
import ru.weltelor.android.auto.model.form.FormController;
import ru.weltelor.android.auto.model.objects.MyStatus;
import ru.weltelor.android.auto.model.objects.ProfileData;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.callbacks.AdvertisementCallbacks;
import ru.weltelor.android.auto.ui.presenter.AddFormPresenter;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.views.RulesHelpClickListener;
import ru.weltelor.android.utils.library.NumberUtils;
import ru.weltelor.android.utils.library.analytics.AnalyticsParamsBuilder;
import ru.weltelor.android.utils.library.view.EmptyView;

/**
 * Фрагмент страницы формы добавления объявления: показывает сведения о состоянии
 * аккаунта пользователя и привязывает поля формы к списку
 */
public class AddFormFragment extends BaseFragment implements AddFormPresenter.AddFormView {

    // обработчик события перехода к следующей вкладке по кнопке "Продолжить"
    public interface IPagerController {
        /**
         * Called by the continue footer only after validateKey has accepted this page.
         */
        void goNext();
    }

    // Интерфейс, благодаря которому можно получить из родительского фрагмента общий контроллер формы
    public interface IFormControllerProvider {
        /**
         * May return null; onResume and setInfoVisible skip their controller work in that case.
         */
        FormController getController();
    }

    /**
     * Distinct bit values for the base class flag set. Each lifecycle pair sets its own bit on
     * entry and toggles it off on exit after a hasFlag check. Only ON_VISIBLE_EXTRA_FLAG is read
     * outside its pair, by reloadData.
     */
    private static final int NAV_CONTROLLER_FLAG = 1;
    private static final int ID_EXTRA_FLAG = 2;
    private static final int DESTROY_VIEW_FRAGMENT_FLAG = 4;
    private static final int REGISTER_EVENT_BUS_FLAG = 16;
    private static final int ON_VISIBLE_EXTRA_FLAG = 32;

    /**
     * PAGE, SHOW_BUTTON and SHOW_INFO travel from createArguments to onCreate; STATUS and PROFILE
     * travel from onSaveInstanceState back to onCreate.
     */
    private static final String PAGE = "page";
    private static final String SHOW_BUTTON = "showButton";
    private static final String SHOW_INFO = "showInfo";
    private static final String STATUS = "status";
    private static final String PROFILE = "profile";

    protected EmptyView emptyView;
    /**
     * Pager page index, passed to bindListView and validateKey so the shared controller works on
     * this page's fields; it is 0 when the arguments lack it.
     */
    protected int page;
    protected boolean showButton;
    /**
     * When false, createPresenterFactory supplies no factory, and updateView takes its first
     * branch, which never touches presenter.
     */
    protected boolean showInfo;
    protected ListView list;
    /**
     * Рассказывает о текущем состоянии аккаунта пользователя (серосоета, бан).
     */
    protected LinearLayout infoContainer;
    protected TextView infoText;
    protected Button infoButton;
    private IFormControllerProvider formControllerProvider;
    protected IPagerController pagerController;
    protected AdvertisementCallbacks myController;
    /**
     * Cached results: null means not loaded yet, so updateView or showProfile requests them again.
     * reloadData sets both back to null.
     */
    private MyStatus status;
    private ProfileData profile;
    private View.OnClickListener loginClickListener;
    private String errorButtonText;
    private String errorLoadText;
    /**
     * Reruns updateView, which repeats the connection check before any new request.
     */
    private View.OnClickListener retryClickListener;
    private AddFormPresenter presenter;

    @Override
    protected final PresenterFactory<AddFormPresenter> createPresenterFactory() {
        return showInfo ? AddFormPresenter.getFactory() : null;
    }

    @Override
    protected final void setPresenter(final Presenter presenter) {
        this.presenter = (AddFormPresenter) presenter;
    }

    /**
     * Добавить аргументы в объект, аргументами которого будет являться данный фрагмент.
     *
     * @param page           Идентификатор страницы в ViewPager'e, для которой строится адаптер
     * @param showButton     Добавлять ли снезу список кнопку Продолжить
     * @param showInfoLayout Добавлять ли вверху списка LinearLayout мета-информации профиля
     * @return объект Bundle с переданными аргументами
     */
    public static Bundle createArguments(final int page,
                                         final boolean showButton,
                                         final boolean showInfoLayout)
    {
        final Bundle args = new Bundle();
        args.putInt(PAGE, page);
        args.putBoolean(SHOW_BUTTON, showButton);
        args.putBoolean(SHOW_INFO, showInfoLayout);

        return args;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Both interfaces are read from the same parent fragment, so a parent that lacks either
        // one fails here with a ClassCastException before the fragment is used.
        final Fragment parentFragment = getParentFragment();
        try {
            this.formControllerProvider = (IFormControllerProvider) parentFragment;

            pagerController = (IPagerController) parentFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(parentFragment.toString() + "must implement IPagerController and IFormControllerProvider");
        }

        final FragmentActivity activity = getActivity();
        try {
            // The hosting activity supplies AdvertisementCallbacks, which the status banner button
            // uses through MyControllerClickListener.
            this.myController = (AdvertisementCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IMyController");
        }

        // Marks the parent and activity references as held so that onDetach knows to drop them.
        setFlag(NAV_CONTROLLER_FLAG);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the controller references only after a completed onAttach, so a late click in
        // MyControllerClickListener sees null and does nothing.
        if (hasFlag(NAV_CONTROLLER_FLAG)) {
            pagerController = null;
            this.myController = null;
            toggleFlag(NAV_CONTROLLER_FLAG);
        }
    }

    @Override
    protected final String getScreenName() {
        return "AddFormFragment";
    }

    @Override
    protected final AnalyticsParamsBuilder createScreenInfo() {
        return null;
    }

    // Система вызывает этот метод, когда создает фрагмента
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, page stays 0 and both switches stay false, which gives a plain form
        // page with no footer and no banner.
        if (getArguments() != null) {
            this.page = getArguments().getInt(PAGE, 0);
            this.showButton = getArguments().getBoolean(SHOW_BUTTON, false);
            this.showInfo = getArguments().getBoolean(SHOW_INFO, false);
        }

        // Restores the cached status and profile so that the resume after recreation can show them
        // without a new request.
        if (savedInstanceState != null) {
            this.status = savedInstanceState.getParcelable(STATUS);
            this.profile = savedInstanceState.getParcelable(PROFILE);
        }

        // The strings are looked up once while attached and reused later by showFailure and onId.
        errorButtonText = getString(R.string.error_button);
        errorLoadText = getString(R.string.error_add_load_my_stat);

        // The login button in the empty view only switches errorHandler to its progress state.
        loginClickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                errorHandler.showProgress();
            }
        };
        retryClickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                updateView();
            }
        };

        setFlag(ID_EXTRA_FLAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hasFlag(ID_EXTRA_FLAG)) {
            toggleFlag(ID_EXTRA_FLAG);
        }
    }

    // Система вызывает этот метод, когда надо создать пользовательский интерфейс фрагмента.
    // Объект ViewGroup - родительский элемент, куда нужно вставить разметку фрагмента,
    // а Bundle - данные для восстановления фрагмента, сохраненные методом onSaveInstanceState().
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.common_form, container, false);

        list = (ListView) view.findViewById(android.R.id.list);
        emptyView = (EmptyView) view.findViewById(R.id.empty);
        infoContainer = (LinearLayout) view.findViewById(R.id.info_container);
        infoText = (TextView) view.findViewById(R.id.info_text);
        infoButton = (Button) view.findViewById(R.id.info_button);

        // While the list has no rows the empty view takes its place, and that is where
        // showSuccess, showFailure and onId show progress and errors.
        list.setEmptyView(emptyView);
        list.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.basic_light_gray)));
        list.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.divider_height));

        if (showButton) {
            final ListView lv = list;
            final View action = inflater.inflate(R.layout.field_action_button, list, false);
            // Below KitKat the footer gets the form_continue drawable as its background; newer
            // versions keep the layout's own.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                action.setBackgroundResource(R.drawable.form_continue);
            }

            final Button button = (Button) action.findViewById(R.id.control_action_button);
            button.setText(R.string.form_continue);
            button.setOnClickListener(new ImportantFieldsClickListener());

            lv.addFooterView(action);
        }

        setFlag(DESTROY_VIEW_FRAGMENT_FLAG);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (hasFlag(DESTROY_VIEW_FRAGMENT_FLAG)) {
            toggleFlag(DESTROY_VIEW_FRAGMENT_FLAG);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setFlag(REGISTER_EVENT_BUS_FLAG);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (hasFlag(REGISTER_EVENT_BUS_FLAG)) {
            toggleFlag(REGISTER_EVENT_BUS_FLAG);
        }
    }

    // Система вызывает этот методы, когда фрагмент запускается или возвращается в исходное состояние.
    @Override
    public void onResume() {
        super.onResume();
        // пробуем проверить полученный статус или авторизоваться
        updateView();
        // applyRequests runs only after updateView has had its chance to bind this page's list.
        if (formControllerProvider.getController() != null) {
            formControllerProvider.getController().applyRequests();
        }
        // Set after updateView, so reloadData refreshes immediately only while the fragment is
        // resumed. Otherwise the next onResume does it.
        setFlag(ON_VISIBLE_EXTRA_FLAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasFlag(ON_VISIBLE_EXTRA_FLAG)) {
            toggleFlag(ON_VISIBLE_EXTRA_FLAG);
        }
    }

    // Сохраняем статус и профиль, чтобы восстановить их при пересоздании фрагмента.
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Either value may still be null; onCreate then restores null, and the next resume loads
        // it again.
        outState.putParcelable(STATUS, status);
        outState.putParcelable(PROFILE, profile);
    }

    @Override
    public final void reloadData() {
        // Clearing both caches makes the next updateView request the profile and then the status
        // from scratch.
        profile = null;
        status = null;
        if (hasFlag(ON_VISIBLE_EXTRA_FLAG)) {
            updateView();
        }
    }

    /**
     * Если пользователь авторизовался, показать его профиль и статус объявлений.
     * В противном случае предложить авторизацию.
     */
    private void updateView() {
        // Branch order: no info block shows the form at once. A signed-in user goes through
        // profile and status. Without guest access (config guest_access) the auth error shows in
        // the empty view. Otherwise a guest gets the form with an auth message.
        if (!showInfo) {
            // информационный блок не нужен, сразу показываем поля формы
            setInfoVisible(true);
        } else if (App.isLoggedIn()) {
            // пользователь авторизован: загрузить профиль или показать сохраненный
            if (profile == null) {
                // Offline leaves profile null, and the failure view's retry button reruns this
                // same branch.
                if (App.getNetworkChecker().checkConnection(false)) {
                    // presenter.view is checked because the UI update is skipped while the
                    // presenter has no view attached.
                    if (presenter.view != null) {
                        presenter.view.showSuccess();
                    }
                    // The profile task is started only when AddressPresenter.isAddressReady()
                    // returns false; params are built from app-wide settings.
                    if (!AddFormPresenter.isAddressReady()) {
                        final MyAdsManager manager = App.getMyAdsManager();
                        final BaseParams params = BaseParams.createFromApp();
                        manager.profileTask.execute(new MyAdsManager.ProfileCall(manager, params));
                    }
                } else if (presenter.view != null) {
                    presenter.view.showFailure();
                }
            } else {
                showProfile(profile);
            }
        } else if (!App.isCatalogEnabled()) {
            // The form stays unbound on this path; only the empty view with its login button is
            // shown.
            emptyView.showMessage(getString(R.string.add_form_auth_error),
                    getString(R.string.not_logged_button),
                    loginClickListener);
        } else {
            // Guest path: the banner shows its auth message with no button, and
            // setInfoVisible(true) then binds the form fields under it.
            infoText.setText(getString(R.string.add_form_auth_message));
            infoButton.setVisibility(View.GONE);
            infoContainer.setVisibility(View.VISIBLE);
            setInfoVisible(true);
        }
    }

    @Override
    public final void showSuccess() {
        // Puts the empty view into its progress state with an empty label while the list has no
        // rows.
        emptyView.showProgress("");
    }

    @Override
    public final void showFailure() {
        // The retry button reruns updateView.
        emptyView.showMessage(getString(R.string.error_connection),
                errorButtonText,
                retryClickListener);
    }

    @Override
    public final void onId(final long requestId) {
        // Shows the load error locally, then hands the request id, the same empty view and the
        // message to navigationController.
        emptyView.showMessage(errorLoadText, errorButtonText, retryClickListener);
        navigationController.showEmptyError(requestId, emptyView, errorLoadText);
    }

    @Override
    public final void showStatus(final MyStatus status) {
        this.status = status;
        // Example: with sinceTime 5 and lastTime 3, diff is 2, so the list stays visible and the
        // banner turns green. With sinceTime 3 and lastTime 3, diff is 0, so the list hides and
        // the banner turns red with its button shown.
        final long diff = this.status.sinceTime - this.status.lastTime;
        setInfoVisible(diff > 0);
        setStatus(diff);
    }

    @Override
    public final void showProfile(final ProfileData profile) {
        this.profile = profile;
        // A banned profile wins over any status: red banner, rules-help button and no form fields,
        // even when a status is cached.
        if (this.profile.banned) {
            infoText.setText(R.string.add_banned);
            infoText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.basic_red));
            infoButton.setText(R.string.my_list_banned_button_text);
            infoButton.setOnClickListener(new RulesHelpClickListener(getActivity()));
            infoButton.setVisibility(View.VISIBLE);
            infoContainer.setVisibility(View.VISIBLE);

            setInfoVisible(false);
        } else if (status == null) {
            // статус еще не загружен
            if (App.getNetworkChecker().checkConnection(false)) {
                if (presenter.view != null) {
                    presenter.view.showSuccess();
                }
                if (!AddFormPresenter.isProfileReady()) {
                    App.getMyAdsManager().loadStat();
                }
            } else if (presenter.view != null) {
                presenter.view.showFailure();
            }
        } else {
            // With a cached status, the banner is rebuilt without a request.
            showStatus(status);
        }
    }

    /**
     * Показывает поля формы в списке либо скрывает список,
     * оставляя только информационный блок вверху
     *
     * @param toVisible true, если пользователь должен видеть список
     */
    private void setInfoVisible(final boolean toVisible) {
        // true shows the list again if it was hidden and binds this page's form fields to it. false
        // pins the info container to the top and hides both the list and the empty view.
        if (toVisible) {
            // Passing 0 removes ALIGN_PARENT_TOP, and adding ALIGN_PARENT_BOTTOM moves the banner
            // back to the bottom edge before the list reappears.
            if (list.getVisibility() == View.GONE) {
                final RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) infoContainer.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                infoContainer.setLayoutParams(params);

                list.setVisibility(View.VISIBLE);
            }
            // Binding runs on every true call, not only when the list was hidden, so each
            // updateView binds the page again.
            if (formControllerProvider.getController() != null) {
                formControllerProvider.getController().bindListView(list, page);
            }
        } else {
            final RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) infoContainer.getLayoutParams();
            // The banner goes to the top edge so that it fills the screen top while the list and
            // the empty view are gone.
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

            list.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Обновить информацию о статусе плательщика на форме
     * по текущему статусу
     */
    private void setStatus(final long freeStatusLeft) {
        final String text;
        int color;

        infoContainer.setVisibility(View.VISIBLE);
        // The button shows only when the difference is zero or negative, that is, with the red
        // message.
        infoButton.setVisibility(freeStatusLeft > 0 ? View.GONE : View.VISIBLE);

        if (freeStatusLeft > 0) {
            // getQuantityString picks the plural form from an int, so the long is narrowed through
            // NumberUtils.clampToInt, while the full long is still passed as the format argument.
            text = getString(R.string.add_info_positive, status.lastTime, status.sinceTime,
                    getResources().getQuantityString(R.plurals.numberOfAds,
                            NumberUtils.clampToInt(freeStatusLeft),
                            freeStatusLeft));
            color = ContextCompat.getColor(getContext(), R.color.basic_green);
        } else {
            text = getString(R.string.add_info_negative, status.lastTime, status.sinceTime);
            color = ContextCompat.getColor(getContext(), R.color.basic_red);
        }

        infoText.setBackgroundColor(color);
        infoText.setText(text);
        // A fresh listener is set on every call; the button asks the activity callbacks to
        // hideLoading.
        infoButton.setOnClickListener(new MyControllerClickListener());
    }

    private final class MyControllerClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // myController is null after onDetach, so a click after detach does nothing.
            if (myController != null) myController.hideLoading();
        }
    }

    private final class ImportantFieldsClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // обязательные поля страницы заполнены - переходим к следующей вкладке
            if (formControllerProvider.getController().validateKey(page)) {
                pagerController.goNext();
            } else {
                // если что-либо не заполнено, то подсветим незаполненные поля
                formControllerProvider.getController().setAdaptersEnabled(true);
                Toast.makeText(getActivity(), R.string.error_add_important_fields, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }
}
