/*
 * Drives a dynamic classified-ad form whose fields are shown in one or more ListViews, each
 * registered under an integer key, for adding, editing or searching depending on the kind of
 * RubricRepository given. refreshKey builds each list from the rubric definition and the shared
 * FormDataObject; for each field, applyField refreshes its options, checks the stored value and
 * resets it to null if invalid, and settles its visibility. Picker activities, field dialogs and
 * the presenter's location and brand-catalog results all write back into formData, mostly through
 * updateField. An edit can clear dependent values or change the rubric path, and then the list is
 * rebuilt. The activity, the fragment and the public presenter must be set before lists are bound
 * or submitted. onRefresh submits: it checks required and invalid fields, then sends an add or
 * edit request or opens a search.
 */
package ru.weltelor.android.auto.model.form;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.location.Address;
import ru.weltelor.android.auto.app.location.LocationService;
import ru.weltelor.android.auto.app.myads.MyAdsManager;
import ru.weltelor.android.auto.ui.RubricController;
import ru.weltelor.android.auto.model.rubrics.PeriodRubricRepository;
import ru.weltelor.android.auto.model.rubrics.RubricRepository;
import ru.weltelor.android.auto.model.form.rubrics.SearchRubricRepository;
import ru.weltelor.android.auto.model.rubrics.info.RubricInfo;
import ru.weltelor.android.auto.model.objects.Brand;
import ru.weltelor.android.auto.model.objects.Brands;
import ru.weltelor.android.auto.model.objects.CategoryNode;
import ru.weltelor.android.auto.model.objects.ColorItem;
import ru.weltelor.android.auto.model.objects.ImageLink;
import ru.weltelor.android.auto.model.objects.Model;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.activity.AddressActivity;
import ru.weltelor.android.auto.ui.activity.BrandActivity;
import ru.weltelor.android.auto.ui.activity.ColorActivity;
import ru.weltelor.android.auto.ui.activity.DialogActivity;
import ru.weltelor.android.auto.ui.activity.ModelActivity;
import ru.weltelor.android.auto.ui.adapters.FieldListAdapter;
import ru.weltelor.android.auto.ui.callbacks.RubricListener;
import ru.weltelor.android.auto.ui.callbacks.ToMyAdsCategoryListener;
import ru.weltelor.android.auto.ui.fields.FieldView;
import ru.weltelor.android.auto.ui.form.field.binder.AddressBinder;
import ru.weltelor.android.auto.ui.form.field.binder.BooleanBinder;
import ru.weltelor.android.auto.ui.form.field.binder.ChoiceCodec;
import ru.weltelor.android.auto.ui.form.field.binder.OrderedMapBinder;
import ru.weltelor.android.auto.ui.form.field.binder.PairBinder;
import ru.weltelor.android.auto.ui.form.field.binder.PairColorBinder;
import ru.weltelor.android.auto.ui.form.field.binder.PhoneListBinder;
import ru.weltelor.android.auto.ui.form.field.binder.PhotoMapBinder;
import ru.weltelor.android.auto.ui.form.field.binder.StringListBinder;
import ru.weltelor.android.auto.ui.fragments.dialogs.CaptchaDialogFragment;
import ru.weltelor.android.auto.ui.presenter.ChatPresenter;
import ru.weltelor.android.auto.ui.presenter.FormPresenter;
import ru.weltelor.android.utils.library.CollectionUtils;
import ru.weltelor.android.utils.library.HtmlUtils;
import ru.weltelor.android.utils.library.analytics.Analytics;
import ru.weltelor.android.utils.library.analytics.AnalyticsEvent;
import ru.weltelor.android.utils.library.forms.FormDataObject;
import ru.weltelor.android.utils.library.view.EmptyView;

/**
 * Общий контроллер для форм работы с объявлениями (добавление, редактирование,
 * поиск)
 */
public class FormController implements PhotoUploader.UpdateListener, FormViewCallback, FieldView.DialogController,
        FieldView.ValueChangeListener, FormPresenter.FormView {

    /**
     * Интерфейс прослушивателя событий обработки загрузок в форме
     */
    public interface ResultListener {
        /**
         * Receives the maybeFinal result from refreshKey, true when the resolved category node has
         * no children and the final-level fields were appended; showEmptyError always passes
         * false.
         */
        void onUpdate(boolean hasExpander);
    }

    /**
     * Holds one pending scroll to the field whose rubricId is 18; applyField arms it and
     * updateField runs it once the update has finished.
     */
    final class PendingScroll {
        /**
         * Set by updateField to whether the field being changed is "Expander"; while true,
         * applyField does not force "Expander" to "1" again.
         */
        boolean expanderActive = false;
        /**
         * Starts true so nothing scrolls until applyField has armed the request with a field.
         */
        boolean scrollDone = true;
        RubricInfo field;

        /**
         * Needs an adapter registered under currentKey; count and position are read now, before
         * posting, so they reflect the list as it stands right after the refresh.
         */
        public final void scrollToPending() {
            final ListHolder holder = adapters.get(currentKey);

            final int position = holder.adapter.positionOf(field);
            final int count = holder.adapter.getCount();
            // Posting to the ListView delays the scroll until the view's queued work, such as the
            // layout that follows notifyDataSetChanged, has run.
            holder.listView.post(new Runnable() {
                @Override
                public void run() {
                    holder.listView.smoothScrollToPosition(count, position);
                }
            });

            // Marked done as soon as the scroll is queued, not when it finishes, so the next
            // applyField on a rubricId 18 field must re-arm it.
            scrollDone = true;
        }
    }

    /**
     * Активностью, которой управляет контроллер
     */
    protected Activity activity;

    /**
     * Фрагментом, которым управляет контроллер
     */
    protected Fragment fragment;


    /**
     * Created lazily by showProgress and then reused; dismissProgress dismisses it and
     * hideProgress cancels it.
     */
    protected ProgressDialog progressDialog;

    /**
     * Соответствия ListView и адаптеров к ним, которыми управляет
     * контроллер
     */
    protected HashMap<Integer, ListHolder> adapters = new HashMap<>();

    /**
     * Public and set from outside; requestLocation, requestCityLocation, onRefresh and sendAdd
     * dereference it, so it must be assigned before any of them runs.
     */
    public FormPresenter presenter;

    /**
     * Идентификатор, передаваемый при сохранении изменений объявления
     */
    private long rubricId;
    /**
     * Пользовательская реализация формы - прослушиватель событий
     */
    protected ResultListener listener;
    /**
     * Описатель рубрики, к которой принадлежит объявление
     */
    protected RubricRepository formDefinition;
    /**
     * Данные объявления, с которыми работает контроллер
     */
    protected FormDataObject formData;
    /**
     * Класс для загрузки фотографий
     */
    protected PhotoUploader mediaManager;
    /**
     * Текст текущего окошка прогресса
     */
    protected String progressMessage = "";
    /**
     * Текущий состав источника данных форм
     */
    protected FormCache store;
    /**
     * Текущий ключ представления, который будет показываться
     */
    protected int currentKey = -1;
    /**
     * Состояние отложенной прокрутки к раскрывающему полю
     */
    private PendingScroll pendingScroll = new PendingScroll();
    /**
     * Список полей, не прошедших валидацию
     */
    protected ArrayList<String> invalidFields = new ArrayList<>();
    /**
     * Brand and model catalog for the current rubric, null until showBrands or restoreState
     * supplies it; updateField sets it back to null when the rubric path changes. While it is
     * null, applyField resets stored Brand, Model and Models values to null, because hasBrand and
     * allModelsKnown return false.
     */
    protected Brands brands = null;
    /**
     * showProgress increments and hideProgress decrements it, so only the first of overlapping
     * requests opens the dialog and only the last one closes it.
     */
    protected int pendingRequests = 0;
    /**
     * Re-entrancy guard; while true, updateField ignores calls, including those raised by adapters
     * redrawing during its own refresh.
     */
    protected boolean updatingField = false;
    /**
     * Признак формы с полями фотографий
     */
    protected boolean withPhotos = false;
    /**
     * Passed unchanged to RubricListener.openSearch when a search form is submitted.
     */
    public int actionType = 1;
    /**
     * Bound to every PhotoUploader created here; recreateMedia dereferences it, so
     * setExpanderState must be called before recreateMedia.
     */
    private ChatPresenter expanderState;
    /**
     * Set when the color picker is launched and cleared when a result arrives or applyRequests
     * handles it; saveState and restoreState keep it across recreation.
     */
    private boolean colorRequested = false;
    /**
     * Same life cycle as colorRequested, for the brand picker.
     */
    private boolean brandRequested = false;
    /**
     * Same life cycle as colorRequested, for the single-model picker; the multi-model picker does
     * not set it.
     */
    private boolean modelRequested = false;

    /**
     * withPhotos is kept for fillAdapter and buildFormData, which pass it to the definition when
     * collecting final-level fields.
     */
    public FormController(FormCache store, RubricRepository formDefinition, FormDataObject formData,
                          boolean withPhotos) {
        this.store = store;
        this.formDefinition = formDefinition;
        this.formData = formData;

        this.withPhotos = withPhotos;
        // Search forms get no PhotoUploader, so mediaManager stays null for them and every media
        // call below is guarded or reached only on add and edit forms.
        if (!(formDefinition instanceof SearchRubricRepository)) {
            // An existing "uuid" is reused, so an uploader created for previously stored form data
            // gets the same key as before; only a missing or empty one is replaced.
            String key = formData.getValue("uuid");
            if (TextUtils.isEmpty(key)) {
                key = newUuid();
                formData.putValue("uuid", key);
            }
            // The second argument is true only on edit forms, where getFormType returns 2.
            mediaManager = new PhotoUploader(key, getFormType() == 2);
            mediaManager.updateListener = this;
        }
    }

    /**
     * Writes the new key into formData as a side effect, so the form data and the uploader created
     * from the result share one key.
     */
    private String newUuid() {
        String uuid = UUID.randomUUID().toString();
        formData.putValue("uuid", uuid);
        return uuid;
    }

    /**
     * Also drops the listener, so onUpdate is no longer called after this; call it when the host
     * is torn down.
     */
    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        listener = null;
    }

    /**
     * The activity is also used to build adapters, intents, toasts, dimensions and the progress
     * dialog, so set it before bindListView or any picker call.
     */
    public final void setActivity(Activity activity) {
        this.activity = activity;
        if (mediaManager != null) {
            mediaManager.attach(activity);
        }
    }

    public final void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The presenter is bound to the current uploader here; recreateMedia binds it again to each
     * new one.
     */
    public final void setExpanderState(ChatPresenter expanderState) {
        this.expanderState = expanderState;
        if (mediaManager != null) {
            mediaManager.bindView(this.expanderState);
        }
    }

    public final void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public final PhotoUploader getMediaManager() {
        return mediaManager;
    }

    private boolean hasAdapter(int key) {
        return adapters.containsKey(key);
    }

    /**
     * The key must already be registered through bindListView, since the holder is read without a
     * check.
     */
    public final LinkedHashMap<String, RubricInfo> getFields(Integer key) {
        return adapters.get(key).fields;
    }

    public final boolean isInvalid(String param) {
        return invalidFields.contains(param);
    }

    private ListView getListView(Integer key) {
        return adapters.get(key).listView;
    }

    private FieldListAdapter getAdapter(Integer key) {
        return adapters.get(key).adapter;
    }

    /**
     * Looks in the current list first, so a title present in several lists resolves to the current
     * one; otherwise it takes the first match in HashMap order over the other lists, and returns
     * null when no list has it.
     */
    private RubricInfo findField(String name) {
        if (hasAdapter(currentKey) && getFields(currentKey).containsKey(name)) {
            return getFields(currentKey).get(name);
        }
        for (ListHolder holder : adapters.values()) {
            if (holder.fields.containsKey(name)) {
                return holder.fields.get(name);
            }
        }
        return null;
    }

    private Integer[] getAdapterKeys() {
        return adapters.keySet().toArray(new Integer[adapters.size()]);
    }

    /**
     * When the current list has fields, the value goes through updateField so dependent values and
     * the list are refreshed; otherwise, for example before any list is bound or filled, it is
     * only stored in formData.
     */
    private void putFieldValue(String name, String value) {
        if (hasAdapter(currentKey) && getFields(currentKey).size() > 0) {
            updateField(name, value, true);
        } else {
            formData.putValue(name, value);
        }
    }

    /**
     * Обработать незавершенные запросы выбора цвета, марки и модели
     */
    public final void applyRequests() {
        // Handles pickers that were launched but never delivered a pick: each still-set flag marks
        // the field invalid when formData has no value for it, and redraws the current list if the
        // state changed.
        if (colorRequested) {
            onValidityChanged("Color", !formData.hasValue("Color"), true);
            colorRequested = false;
        }

        if (brandRequested) {
            // Brand and Model are only marked invalid when the field exists in some list and is
            // editable; a missing field counts as not editable.
            RubricInfo field = findField("Brand");
            boolean brandField = field == null ? false : field.editable;
            onValidityChanged("Brand", !formData.hasValue("Brand") && brandField, true);
            brandRequested = false;
        }

        if (modelRequested) {
            RubricInfo field = findField("Model");
            boolean modelField = field == null ? false : field.editable;
            onValidityChanged("Model", !formData.hasValue("Model") && modelField, true);
            modelRequested = false;
        }
    }

    @Override
    public final void onHide() {
        // Opens the color picker under request code 5, sized from the dialog_search_width and
        // dialog_search_height dimension resources.
        Intent intent = ColorActivity.createIntent(activity, getRubricField(),
                getDimension(R.dimen.dialog_search_width), getDimension(R.dimen.dialog_search_height));
        activity.startActivityForResult(intent, 5);
        colorRequested = true;
    }

    /**
     * A null pick clears only the request flag; a real pick is stored as JSON from PairColorBinder
     * and clears the field's invalid mark without redrawing.
     */
    public final void onColorPicked(Pair<String, ColorItem> colorItem) {
        if (colorItem != null) {
            PairColorBinder binder = new PairColorBinder();
            String value = binder.toJson(colorItem);
            putFieldValue("Color", value);
            onValidityChanged("Color", false, false);
        }
        colorRequested = false;
    }

    @Override
    public final void onValidChanged(boolean actionTypeSpinner) {
        // isShows is true only when the host is a DialogActivity and this is a search form, which
        // getFormType reports as 3.
        boolean isShows = activity instanceof DialogActivity && getFormType() == 3;
        // Opens the brand picker under request code 4 for the current rubric and subrubric, as
        // resolved by getRubricField and getSubrubricField.
        Intent intent = BrandActivity.createIntent(activity, getRubricField(), getSubrubricField(), actionTypeSpinner,
                getDimension(R.dimen.dialog_search_width), getDimension(R.dimen.dialog_search_height),
                isShows);
        activity.startActivityForResult(intent, 4);
        brandRequested = true;
    }

    public final void onBrandPicked(Pair<String, String> brandItem) {
        if (brandItem != null) {
            PairBinder binder = new PairBinder();
            String value = binder.toJson(brandItem);
            putFieldValue("Brand", value);
            onValidityChanged("Brand", false, false);
        }
        brandRequested = false;
    }

    @Override
    public final void onEnabledChanged(boolean actionTypeSpinner) {
        // Opens the single-model picker under request code 6 in mode 1; the brand key comes from
        // the stored Brand pair, or "" when none is stored.
        PairBinder binder = new PairBinder();
        Pair<String, String> brandItem = binder.fromJson(formData.getValue("Brand"));
        Intent intent = ModelActivity.createIntent(activity, getRubricField(), getSubrubricField(), actionTypeSpinner, 1,
                brandItem == null ? "" : brandItem.first, null, getDimension(R.dimen.dialog_search_width),
                getDimension(R.dimen.dialog_search_height), false);
        activity.startActivityForResult(intent, 6);
        modelRequested = true;
    }

    @Override
    public final void onOptionsLoaded(boolean foundType, ArrayList<String> models) {
        // Opens the model picker under request code 7 in mode 2 with the given model list; unlike
        // the single-model picker, it sets no request flag.
        PairBinder binder = new PairBinder();
        Pair<String, String> brandItem = binder.fromJson(formData.getValue("Brand"));
        boolean isShows = activity instanceof DialogActivity && getFormType() == 3;
        Intent intent = ModelActivity.createIntent(activity, getRubricField(), getSubrubricField(), foundType, 2,
                brandItem == null ? "" : brandItem.first, models, getDimension(R.dimen.dialog_search_width),
                getDimension(R.dimen.dialog_search_height), isShows);
        activity.startActivityForResult(intent, 7);
    }

    /**
     * Same handling as onBrandPicked, storing the pair under "Model".
     */
    public final void onModelPicked(Pair<String, String> modelItem) {
        if (modelItem != null) {
            PairBinder binder = new PairBinder();
            String value = binder.toJson(modelItem);
            putFieldValue("Model", value);
            onValidityChanged("Model", false, false);
        }
        modelRequested = false;
    }

    /**
     * A null map leaves "Models" unchanged; the chosen map is stored in order as JSON and no
     * invalid mark is touched.
     */
    public final void onModelsPicked(LinkedHashMap<String, String> models) {
        if (models != null) {
            OrderedMapBinder binder = new OrderedMapBinder();
            String value = binder.toJson(models);
            putFieldValue("Models", value);
        }
    }

    @Override
    public final void onFieldChanged(final String cityCode, boolean actionTypeSpinner) {
        // Opens the address picker under request code 3 for the given city code; no request flag
        // is kept for it.
        boolean isShows = activity instanceof DialogActivity && getFormType() == 3;
        Intent intent = AddressActivity.createIntent(activity, cityCode, actionTypeSpinner,
                getDimension(R.dimen.dialog_search_width), getDimension(R.dimen.dialog_search_height), isShows);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Stores the address JSON under "CityCode" through putFieldValue; a null pick changes nothing.
     */
    public final void onAddressPicked(Address item) {
        if (item != null) {
            AddressBinder binder = new AddressBinder();
            String value = binder.toJson(item);
            putFieldValue("CityCode", value);
        }
    }

    /**
     * Requires a value under the rubric key, since equals is called on it; for the "gears" rubric
     * the section value comes from "i_razdel" instead of the rubric key.
     */
    private String getRubricField() {
        return formData.getValue(formDefinition.getRubKey()).equals("gears") ? formData.getValue("i_razdel")
                : formData.getValue(formDefinition.getRubKey());
    }

    /**
     * For "gears", the subrubric value comes from "rubricid"; otherwise it comes from the
     * definition's subrubric key.
     */
    private String getSubrubricField() {
        return formData.getValue(formDefinition.getRubKey()).equals("gears") ? formData.getValue("rubricid")
                : formData.getValue(formDefinition.getSubRubKey());
    }

    /**
     * Returns the dimension converted to whole pixels for the current screen.
     */
    private int getDimension(int id) {
        return activity.getResources().getDimensionPixelSize(id);
    }

    /**
     * Задать представление для формы, к которому будет связан адаптер с ключом -1
     *
     * @param listView представление
     */
    public final void setListView(ListView listView) {
        bindListView(listView, -1);
    }

    /**
     * Соотнести адаптер с представлением
     *
     * @param listView   представление
     * @param key        ключ адаптера
     */
    public final void bindListView(ListView listView, int key) {
        // A new adapter is built only when the key is new or is bound to a different ListView, so
        // binding the same view again keeps its fields; a new holder replaces any older one and
        // starts empty until refreshOrLoad fills it.
        if (!adapters.containsKey(key) || !adapters.get(key).listView.equals(listView)) {
            FieldListAdapter adapter = new FieldListAdapter(activity, this, key);
            listView.setAdapter(adapter);
            adapters.put(key, new ListHolder(listView, adapter));
            refreshOrLoad(key);
        }
    }

    /**
     * Checks in order: location first, then the brand catalog. When the catalog is needed but the
     * rubric or subrubric is still unknown, requestCityLocation returns false and the list is
     * filled at once; otherwise the list waits for showAddress or showBrands to refresh it.
     */
    private void refreshOrLoad(int key) {
        if (needsLocation()) {
            requestLocation();
        } else if (needsBrandsReload()) {
            if (!requestCityLocation())
                refreshKey(key);
        } else {
            refreshKey(key);
        }
    }

    /**
     * Удалить запись об адаптере
     */
    public final void removeAdapter(int key) {
        // Only forgets the holder; the ListView keeps its adapter.
        adapters.remove(key);
    }

    /**
     * Выбрать активный адаптер по id
     */
    public final void selectKey(int key) {
        // Besides selecting the key, rebuilds that list at once; later edits through updateField
        // act on this key.
        currentKey = key;
        refreshKey(currentKey);
    }

    public final int getCurrentKey() {
        return currentKey;
    }

    public final FormDataObject getFormData() {
        return formData;
    }

    /**
     * Обновить данные для всех зарегистрированных ListView в контроллере
     */
    private void refreshAll() {
        // Iterates the live key set; refreshKey does not add or remove keys, so the iteration is
        // not disturbed.
        for (Integer key : adapters.keySet()) {
            refreshKey(key);
        }
    }

    /**
     * Обновить данные для указанного ключом ListView в контроллере
     *
     * @param key ключ адаптера
     */
    private void refreshKey(int key) {
        // Keys that were never bound are ignored. The list is cleared and refilled from the
        // definition's fields for this level; then the form id is rebuilt from the current values,
        // and if that path names a category with no children, the final-level fields are appended
        // as well.
        if (adapters.containsKey(key)) {
            getFields(key).clear();
            // fillAdapter runs applyField on each field, which rewrites formData values, so the
            // path built next already reflects values reset to null.
            LinkedHashMap<String, RubricInfo> fields = formDefinition.getInfosByLevel(key);
            fillAdapter(fields, key);

            String path = formDefinition.buildPath(formData.getValues());
            formData.setFormId(path);

            CategoryNode categoryNode = loadCategory();
            // Example: a path that names a node with zero children gives true; an unknown path
            // makes loadCategory return null, which gives false and leaves out the final-level
            // fields.
            boolean maybeFinal = categoryNode != null && categoryNode.getChildren().size() == 0;
            if (maybeFinal) {
                fillAdapter(formDefinition.getLevelInfos(formData.getFormId(), withPhotos, key), key);
            }
            if (listener != null) {
                listener.onUpdate(maybeFinal);
            }
            getAdapter(key).notifyDataSetChanged();
        }
    }

    /**
     * Получить описатель категории по имеющимся данным
     *
     * @return описатель категории
     */
    private CategoryNode loadCategory() {
        CategoryNode categoryNode = null;
        try {
            // An IllegalArgumentException from the lookup is swallowed and the method returns
            // null, which refreshKey treats as not final.
            categoryNode = formDefinition.getRubricByPath(formData.getFormId());
        } catch (IllegalArgumentException ignored) {
        }
        return categoryNode;
    }

    /**
     * Подготовить список данных адаптера
     *
     * @param fields список описаний данных полей ввода формы
     * @param key    идентификатор адаптера
     */
    private void fillAdapter(LinkedHashMap<String, RubricInfo> fields, int key) {
        // Fields are keyed by title, so a later field with the same title replaces the earlier
        // entry while keeping the earlier position in the LinkedHashMap. applyField runs before
        // the visible check because it may change info.visible.
        for (RubricInfo info : fields.values()) {
            applyField(info);
            if (info.visible) {
                boolean visible;
                switch (info.rubricId) {
                    // A rubricId 1 field is shown only when applyField has left it at least one
                    // option.
                    case 1:
                        visible = info.getParams().size() > 0;
                        break;
                    case 20:
                    // rubricId 20 and 21 fields are shown only when the stored brand is in the
                    // catalog and has at least one model; for example, a brand known to the
                    // catalog with zero models hides them.
                    case 21: {
                        PairBinder binder = new PairBinder();
                        Pair<String, String> brandItem = binder.fromJson(formData.getValue("Brand"));
                        visible = brandItem != null && brandItem.first != null && hasBrand(brandItem.first)
                                ? brands.items.get(brandItem.first).items.size() > 0 : false;
                    }
                    break;
                    default:
                        visible = true;
                        break;
                }
                if (visible) {
                    getFields(key).put(info.title, info);
                }
            }
        }
    }

    /**
     * Скорректировать данные по полю перед загрузкой или отображением для ввода
     *
     * @param field описатель поля
     */
    private void applyField(RubricInfo field) {
        // Works in two phases: first the field's options are refreshed or display names filled
        // from the catalog, then its stored value is checked, reset to null if invalid, and
        // written back to both field.label and formData.
        if (field.rubricId == 1 || field.rubricId == 4) {
            // Modification options are the selected model's items, keyed like model.items with
            // their toString text; if brand or model is not in the catalog, the options are empty.
            if (field.title.equals("Modification")) {
                PairBinder binder = new PairBinder();
                Pair<String, String> brandItem = binder.fromJson(formData.getValue("Brand"));
                Pair<String, String> modelItem = binder.fromJson(formData.getValue("Model"));
                String brandKey = brandItem == null ? "" : brandItem.first;
                String modelKey = modelItem == null ? "" : modelItem.first;
                if (brands != null && brands.items.get(brandKey) != null && brands.items.get(brandKey).items.get(modelKey) != null) {
                    Model model = brands.items.get(brandKey).items.get(modelKey);
                    LinkedHashMap<String, String> options = new LinkedHashMap<>();
                    for (String key : model.items.keySet()) {
                        options.put(key, model.items.get(key).toString());
                    }
                    field.params = options;
                } else {
                    field.params = new LinkedHashMap<>();
                }
            } else if (field.title.equals(formDefinition.getSubRubKey())) {
                String k = formData.getValue(formDefinition.getRubKey());
                if (k != null) {
                    field.params = formDefinition.getFields(k);
                } else {
                    field.params = new LinkedHashMap<>();
                }
            } else if (field.title.equals("rubricid")) {
                String rubric = formData.getValue("i_razdel");
                if (rubric != null) {
                    field.params = formDefinition.getFields(rubric);
                } else {
                    field.params = new LinkedHashMap<>();
                }
            }
        } else if (field.rubricId == 8) {
            field.params = FormCache.yearOptions();
        } else if (field.rubricId == 13 && field.title.equals("Year")) {
            field.params = FormCache.yearOptions();
        } else if (field.rubricId == 19 && field.title.equals("Brand")) {
            if (brands != null) {
                if (formData.getValue("Brand") != null) {
                    PairBinder binder = new PairBinder();
                    Pair<String, String> brandItem = binder.fromJson(formData.getValue("Brand"));
                    if (brandItem != null && TextUtils.isEmpty(brandItem.second)) {
                        Brand aBrand = brands.items.get(brandItem.first);
                        if (aBrand != null) {
                            formData.putValue("Brand", binder.toJson(new Pair<>(brandItem.first, aBrand.title)));
                        }
                    }
                }
            } else {
                requestCityLocation();
            }
        } else if (field.rubricId == 20 && field.title.equals("Model")) {
            if (brands != null && formData.getValue("Model") != null) {
                PairBinder binder = new PairBinder();
                Pair<String, String> brandItem = binder.fromJson(formData.getValue("Brand"));
                Pair<String, String> modelItem = binder.fromJson(formData.getValue("Model"));
                if (brandItem != null && !TextUtils.isEmpty(brandItem.first) && modelItem != null && TextUtils.isEmpty(modelItem.second)) {
                    Brand aBrand = brands.items.get(brandItem.first);
                    if (aBrand != null) {
                        Model model = aBrand.items.get(modelItem.first);
                        if (model != null) {
                            formData.putValue("Model", binder.toJson(new Pair<>(modelItem.first, model.title)));
                        }
                    }
                }
            }
        } else if (field.rubricId == 21 && "Models".contains(field.title)) {
            // Fills empty display names in the stored model map from the catalog, once the catalog
            // is loaded.
            if (brands != null) {
                resolveModelNames(field.title);
            }
        } else if (field.rubricId == 18) {
            // Arms the pending scroll to this field; unless the update is to "Expander" itself,
            // "Expander" is set to "1" as soon as any of this field's options already has a key in
            // formData.
            pendingScroll.scrollDone = false;
            pendingScroll.field = field;
            if (!pendingScroll.expanderActive) {
                for (String group : field.getOptions()) {
                    if (formData.getValues().containsKey(group)) {
                        formData.putValue("Expander", "1");
                        break;
                    }
                }
            }
        }

        // Second phase: a value that fails its check becomes null and so also clears the stored
        // value below.
        String value = formData.getValue(field.title);
        switch (field.rubricId) {
            case 1:
            case 8: {
                ChoiceCodec binder = new ChoiceCodec();
                Map<String, String> options = field.getParams();
                // Reset when the codec rejects the value, when there are no options, or when the
                // value is not one of the option keys.
                boolean resetValue = !binder.isValid(value) || options == null || !options.containsKey(value);
                value = resetValue ? null : value;
            }
            break;
            case 4: {
                StringListBinder binder = new StringListBinder();
                Map<String, String> options = field.getParams();
                // Reset unless the value is a valid list and every key in it is among the field's
                // options.
                boolean resetValue = !binder.isValidString(value) || !binder.allKeysIn(binder.fromJson(value), options);
                value = resetValue ? null : value;
            }
            break;
            case 11: {
                AddressBinder binder = new AddressBinder();
                boolean resetValue = !binder.isValidString(value);
                value = resetValue ? null : value;
            }
            break;
            case 19: {
                PairBinder binder = new PairBinder();
                boolean resetValue = !binder.isValidString(value);
                if (!resetValue) {
                    Pair<String, String> brandItem = binder.fromJson(value);
                    // A well-formed pair is still reset when its brand key is missing from the
                    // catalog, which also happens when the catalog is not loaded.
                    resetValue = !hasBrand(brandItem.first);
                }
                value = resetValue ? null : value;
            }
            break;
            case 20: {
                PairBinder pairBinder = new PairBinder();
                boolean resetValue = !pairBinder.isValidString(value);
                if (!resetValue) {
                    Pair<String, String> modelItem = pairBinder.fromJson(value);
                    ArrayList<String> m = new ArrayList<>();
                    m.add(modelItem.first);
                    // Reuses the multi-model check with a one-element list holding the stored
                    // model key.
                    resetValue = !allModelsKnown(m);
                }
                value = resetValue ? null : value;
            }
            break;
            case 21: {
                OrderedMapBinder binder = new OrderedMapBinder();
                boolean resetValue = !binder.isValidString(value);
                if (!resetValue) {
                    LinkedHashMap<String, String> modelItems = binder.fromJson(value);
                    // Every key of the stored map must belong to the selected brand in the
                    // catalog; one unknown key resets the whole value.
                    resetValue = !allModelsKnown(modelItems.keySet());
                }
                value = resetValue ? null : value;
            }
            break;
            case 9: {
                PairColorBinder binder = new PairColorBinder();
                boolean resetValue = !binder.isValidString(value);
                value = resetValue ? null : value;
            }
            break;
            case 3: {
                BooleanBinder binder = new BooleanBinder();
                boolean resetValue = !binder.isValidString(value);
                value = resetValue ? null : value;
            }
            break;
            case 6: {
                PhoneListBinder binder = new PhoneListBinder();
                boolean resetValue = !binder.isValidString(value);
                value = resetValue ? null : value;
            }
            break;
            default:
                break;
        }
        // The label mirrors the checked value; null means unset, which validateKey counts as
        // missing on editable fields.
        field.label = value;
        formData.putValue(field.title, field.label);

        // Only fields with child names get their visibility recomputed here; others keep the
        // visible flag they came with.
        if (field.getChildNames().size() > 0) {
            field.visible = hasFilledDependencies(field);
        }
    }

    /**
     * False when the catalog is not loaded or the key is not in it.
     */
    private boolean hasBrand(String key) {
        return brands != null && brands.items.get(key) != null;
    }

    /**
     * False when the catalog, the stored brand or its catalog entry is missing; otherwise true
     * only if every key is a model of that brand, so an empty collection gives true.
     */
    private boolean allModelsKnown(Collection<String> modelKeys) {
        PairBinder binder = new PairBinder();
        Pair<String, String> brandItem = binder.fromJson(formData.getValue("Brand"));
        if (brands != null && brandItem != null && brands.items.get(brandItem.first) != null) {
            for (String key : modelKeys) {
                if (brands.items.get(brandItem.first).items.get(key) == null) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Callers check that brands is not null first. Only entries with empty names are filled, and
     * the map keeps its order; nothing is written back unless the brand is in the catalog.
     */
    private void resolveModelNames(String fieldName) {
        if (formData.getValue(fieldName) != null) {
            PairBinder pairBinder = new PairBinder();
            Pair<String, String> brandItem = pairBinder.fromJson(formData.getValue("Brand"));
            OrderedMapBinder binder = new OrderedMapBinder();
            LinkedHashMap<String, String> modelItems = binder.fromJson(formData.getValue(fieldName));
            // The map is used as returned by the binder, so the binder must return a map, possibly
            // empty, for the stored value.
            if (brandItem != null && !TextUtils.isEmpty(brandItem.first) && modelItems.size() > 0) {
                Brand aBrand = brands.items.get(brandItem.first);
                if (aBrand != null) {
                    for (String k : modelItems.keySet()) {
                        if (TextUtils.isEmpty(modelItems.get(k))) {
                            Model model = aBrand.items.get(k);
                            if (model != null) {
                                modelItems.put(k, model.title);
                            }
                        }
                    }
                    formData.putValue(fieldName, binder.toJson(modelItems));
                }
            }
        }
    }

    private boolean needsLocation() {
        // A location is needed only on add and search forms, when no current location is cached
        // and the stored CityCode does not parse into a valid address.
        return getFormType() != 2
                && !App.getLocationService().isCurrentCached()
                && !new AddressBinder().isValid(AddressBinder.fromJson(formData.getValue("CityCode")));
    }

    /**
     * Нуждается ли контроллер в загрузке сводной информации рубрики
     *
     * @return true - нуждается
     */
    private boolean needsBrandsReload() {
        // The && terms bind before ||. For "gears", a reload is needed when both "i_razdel" and
        // "rubricid" keys are present and no catalog is loaded; for any other path, it is needed
        // when no catalog is loaded or the built path differs from the stored form id.
        String newSubrub = formDefinition.buildPath(formData.getValues());
        return newSubrub.equals("gears") && formData.getValues().containsKey("i_razdel") && formData.getValues().containsKey("rubricid")
                && brands == null ||
                !newSubrub.equals("gears") && (brands == null || !newSubrub.equals(formData.getFormId()));
    }

    /**
     * Провести валидацию полей адаптера с указанным ключом. В случае неуспеха поля будут помечены как невалидные.
     *
     * @param key ключ необходимого адаптера ListView
     */
    public final boolean validateKey(int key) {
        // Marks each editable field with a null label as invalid without redrawing; fields that
        // now have values are not unmarked here, so earlier marks stay in invalidFields.
        boolean check = true;
        for (RubricInfo info : getFields(key).values()) {
            if (info.editable && info.label == null) {
                onValidityChanged(info.title, true, false);
                check = false;
            }
        }
        return check;
    }

    /**
     * Включить или выключить подсветку ошибок во всех зарегистрированных адаптерах
     */
    public final void setAdaptersEnabled(boolean enable) {
        // Switches error display on or off in every registered adapter; the key array is copied
        // first.
        for (Integer key : getAdapterKeys()) {
            getAdapter(key).setShowErrors(enable);
        }
    }

    /**
     * Запросить данные по местоположению
     */
    protected final void requestLocation() {
        FormPresenter presenter = this.presenter;
        // When offline, only the failure is shown and no lookup starts; retrying goes through
        // clickListener.
        if (App.getNetworkChecker().checkConnection(false)) {
            if (presenter.view != null) {
                presenter.view.showSuccess();
            }
            // The presenter observes the address lookup and is registered on each call, while a
            // new lookup starts only when none is running.
            App.getLocationService().addressLookup.addressNotifier.addObserver(presenter);
            if (!App.getLocationService().isLookupRunning()) {
                LocationService locationService = App.getLocationService();
                App.getLocationService();
                locationService.startLookup(LocationService.currentCode());
            }
        } else if (presenter.view != null) {
            presenter.view.showFailure();
        }
    }

    /**
     * Запросить загрузку марок для выбранной рубрики
     *
     * @return true, если рубрика и подрубрика заданы
     */
    protected final boolean requestCityLocation() {
        // Reads the same rubric and subrubric values as getRubricField and getSubrubricField, but
        // null-safe, so an unset rubric returns false instead of throwing.
        String rub;
        String subrub;
        if ("gears".equals(formData.getValue(formDefinition.getRubKey()))) {
            rub = formData.getValue("i_razdel");
            subrub = formData.getValue("rubricid");
        } else {
            rub = formData.getValue(formDefinition.getRubKey());
            subrub = formData.getValue(formDefinition.getSubRubKey());
        }
        if (rub != null && subrub != null) {
            FormPresenter presenter = this.presenter;
            if (App.getNetworkChecker().checkConnection(false)) {
                if (presenter.view != null) {
                    presenter.view.showSuccess();
                }
                // The tag "FormControllerPresenter" keeps a second catalog load from starting
                // while one for this tag is running.
                if (!App.getFormCache().isLoading("FormControllerPresenter")) {
                    App.getFormCache().startLoad(rub, subrub, "FormControllerPresenter");
                }
            } else if (presenter.view != null) {
                presenter.view.showFailure();
            }
            // True whenever both values are known, even offline or when a load is already running;
            // callers read it only as whether a load applies, not whether one started.
            return true;
        }
        return false;
    }

    @Override
    public final void showSuccess() {
        // Each registered ListView must have an EmptyView set as its empty view, since the cast is
        // unchecked.
        for (Integer key : adapters.keySet()) {
            ((EmptyView) getListView(key).getEmptyView()).setLoading("");
        }
    }

    @Override
    public final void showFailure() {
        showEmptyError(R.string.error_connection);
    }

    @Override
    public final void onId(long id) {
        // Shows the brand-load error in every list; the id is not used.
        showEmptyError(R.string.fc_load_brands_failed);
    }

    @Override
    public final void showBrands(Brands items) {
        // A new catalog rebuilds every list, so stored brand and model values are checked again
        // against it.
        brands = items;
        refreshAll();
    }

    @Override
    public final void showAddress(Address item) {
        AddressBinder binder = new AddressBinder();
        String value = binder.toJson(item);
        // Stored directly, not through updateField; then, unless a catalog load is started, every
        // list is rebuilt now, and otherwise showBrands rebuilds them when the catalog arrives.
        formData.putValue("CityCode", value);
        if (!needsBrandsReload() || !requestCityLocation()) {
            refreshAll();
        }
    }

    @Override
    public final void showNoAddress() {
        // Handles a finished add: closes progress, shows the done message, resets formData to the
        // definition's blank data stored in the cache, and asks the host to show the user's ads.
        hideProgress();
        Toast.makeText(activity, R.string.fc_add_done, Toast.LENGTH_LONG).show();
        reloadFormData();
        notifyToMyAds();
    }

    @Override
    public final void showCity(String messageHtml) {
        // The server message is HTML, converted for the toast; the form keeps its data.
        hideProgress();
        Toast.makeText(activity, HtmlUtils.fromHtml(messageHtml), Toast.LENGTH_LONG).show();
    }

    @Override
    public final void showRegionError() {
        // Handles a finished edit: unlike the add case, formData is kept.
        hideProgress();
        Toast.makeText(activity, R.string.fc_edit_done, Toast.LENGTH_LONG).show();
        notifyToMyAds();
    }

    @Override
    public final void showStreet(String messageHtml) {
        hideProgress();
        Toast.makeText(activity, HtmlUtils.fromHtml(messageHtml), Toast.LENGTH_LONG).show();
    }

    @Override
    public final void showFormLoading() {
        // The dialog is shown first and its text then updated in place, since setProgressText also
        // changes an open dialog.
        showProgress();
        setProgressText(R.string.adv_uploading);
    }

    @Override
    public final void showFormContent() {
        showProgress();
        setProgressText(R.string.adv_updating);
    }

    /**
     * Every list's empty view shows the message with a retry button wired to clickListener, and
     * the listener learns that no final-level fields are shown.
     */
    private void showEmptyError(@StringRes int stringRes) {
        for (Integer key : adapters.keySet()) {
            ((EmptyView) getListView(key).getEmptyView()).setError(activity.getString(stringRes),
                    activity.getString(R.string.error_button), clickListener);
        }
        if (listener != null) {
            listener.onUpdate(false);
        }
    }

    /**
     * Слушатель событий, реагирующий на нажатие кнопки повтора если список данных не загружен
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Retries whichever step would block first, in the same order as refreshOrLoad:
            // location, then the brand catalog.
            if (needsLocation()) {
                requestLocation();
            } else {
                requestCityLocation();
            }
        }
    };

    @Override
    public final void onValueChanged(String title, String value) {
        // Edits typed in a field view are applied without redrawing, because the view already
        // shows the new value.
        updateField(title, value, false);
    }

    @Override
    public final void onValidityChanged(String title, boolean invalid, boolean notify) {
        // Membership is kept without duplicates; notIfy records whether the list changed: added
        // when newly invalid, removed when no longer invalid.
        boolean containsField = invalidFields.contains(title);
        boolean notIfy = invalid && !containsField;
        if (notIfy) {
            invalidFields.add(title);
        }
        if (!invalid && containsField) {
            invalidFields.remove(title);
            notIfy = true;
        }
        // Redraws the current list only when asked and when the state really changed; for example,
        // marking an already invalid "Brand" invalid again does nothing.
        if (notify && notIfy && getAdapter(currentKey) != null) {
            getAdapter(currentKey).notifyDataSetChanged();
        }
    }

    /**
     * Применить изменение данных к адаптеру
     *
     * @param fieldName имя рубрики в адаптере
     * @param value     значение
     * @param notify    оповестить адаптер о необходимости обновить данные представления
     */
    private void updateField(String fieldName, String value, boolean notify) {
        // Nested calls while an update is running are ignored, as are unknown field names and
        // values equal to the stored one; a null new value over an existing value still counts as
        // a change.
        if (!updatingField) {
            RubricInfo field = findField(fieldName);
            if (field == null) {
                new StringBuilder("there is no '").append(fieldName).append("' field in adapter");
            } else {
                String oldValue = formData.getValue(fieldName);
                if (oldValue == null || !oldValue.equals(value)) {
                    updatingField = true;

                    formData.putValue(fieldName, value);

                    boolean force = false;
                    // On the "gears" rubric, changing "rubricid" or "i_razdel" drops the catalog
                    // and forces a full rebuild.
                    if ("gears".equals(formData.getValue(formDefinition.getRubKey()))
                            && (fieldName.equals("rubricid") || fieldName.equals("i_razdel"))
                            && (oldValue == null || !oldValue.equals(value))) {
                        brands = null;
                        force = true;
                    }
                    // Any change of the built path drops the catalog and stores the new form id;
                    // the Brand field's applyField in the rebuild then starts a new catalog load.
                    String newSubrub = formDefinition.buildPath(formData.getValues());
                    if (!formData.getFormId().equals(newSubrub)) {
                        brands = null;
                        formData.setFormId(newSubrub);
                        force = true;
                    }

                    // Must be set before the rebuild, since applyField reads it when handling the
                    // rubricId 18 field.
                    pendingScroll.expanderActive = fieldName.equals("Expander");
                    // Removes the values of fields listed as this field's options; if any were
                    // listed, or the field has rubricId 18, the whole current list is rebuilt
                    // instead of this one field only.
                    boolean forceSync = clearFieldValues(field);
                    if (forceSync || force) {
                        refreshKey(currentKey);
                    } else {
                        // Only this field is checked again, and the list is redrawn if asked.
                        applyField(field);
                        if (notify) {
                            getAdapter(currentKey).notifyDataSetChanged();
                        }
                    }

                    // The guard is released before scrolling, so later edits are handled normally
                    // again.
                    updatingField = false;

                    // Scrolls only if the rebuild armed a request that has not yet run.
                    if (field.rubricId == 18 && !pendingScroll.scrollDone) {
                        pendingScroll.scrollToPending();
                    }
                }
            }
        }
    }

    /**
     * Сбросить все на то, что было при инициализации формы
     */
    public final void reset() {
        // reloadFormData must come first so that the uuid written by recreateMedia lands in the
        // fresh form data; then every list is emptied and only the list for the start key, -1 on
        // search forms and 0 otherwise, is rebuilt or loaded.
        reloadFormData();
        recreateMedia();

        for (Integer key : getAdapterKeys()) {
            getFields(key).clear();
        }
        currentKey = getFormType() == 3 ? -1 : 0;
        refreshOrLoad(currentKey);
        for (ListHolder h : adapters.values()) {
            // Scrolls each list back to its first item after the header views.
            h.listView.setSelectionAfterHeaderView();
        }
        invalidFields.clear();
        setAdaptersEnabled(false);
    }

    /**
     * Пересоздать данные формы из базовой формы
     */
    private void reloadFormData() {
        // Replaces formData with the definition's blank data and stores it in the cache under this
        // form type.
        formData = formDefinition.toFormData();
        store.setForm(getFormType(), formData);
    }

    /**
     * Пересоздать вспомогательный класс работы с фотографиями
     */
    public final void recreateMedia() {
        // Only forms created with an uploader get a new one, under a new uuid; the old uploader is
        // left as it is.
        if (mediaManager != null) {
            mediaManager = new PhotoUploader(newUuid(), getFormType() == 2);
            mediaManager.updateListener = this;
            mediaManager.attach(activity);
            mediaManager.bindView(expanderState);
            // An attached presenter reports to the new uploader, the one the photo field gets.
            if (expanderState.view != null) {
                expanderState.attachView(mediaManager);
            }
            // Redraws the current list so it picks up the new uploader.
            if (adapters.containsKey(currentKey)) {
                getAdapter(currentKey).notifyDataSetChanged();
            }
        }
    }

    /**
     * Задать идентификатор для сохранения изменений и параметры рубрики
     *
     * @param id     идентификатор
     * @param rubric параметры рубрики
     */
    public final void setRubricId(long id, RubricParams rubric) {
        // The rubric is loaded only while the uploader has not prepared its photos; the id is kept
        // for the edit call in onRefresh. Needs an uploader, so it applies only to add and edit
        // forms.
        if (!mediaManager.loaded) {
            RubricController.loadRubric(id, rubric);
        }
        rubricId = id;
    }

    /**
     * Тип формы: 1 - добавление, 2 - редактирование, 3 - поиск
     */
    private int getFormType() {
        // Search repositories are tested first, then period repositories; any other definition
        // counts as an add form.
        return formDefinition instanceof SearchRubricRepository
                ? 3 : formDefinition instanceof PeriodRubricRepository
                ? 2
                : 1;
    }

    @Override
    public final void onRefresh() {
        // Each form type first checks for missing required fields and for marked invalid fields,
        // and each failed check shows its own toast and turns on error display.
        switch (getFormType()) {
            case 1:
                // On an add form, when mediaManager.isReady() is true, only a toast is shown and
                // nothing is sent. When App.isLoggedIn() is false a captcha dialog comes
                // first, and its result arrives in onFormResult under 22.
                if (checkFields() && hasNoInvalidFields()) {
                    if (mediaManager.isReady()) {
                        Toast.makeText(activity, R.string.fc_photos_in_progress, Toast.LENGTH_LONG).show();
                    } else {
                        if (!App.isLoggedIn()) {
                            FragmentManager fragmentManager = fragment.getFragmentManager();
                            DialogFragment fragment = new CaptchaDialogFragment();
                            fragment.setTargetFragment(this.fragment, 22);
                            fragment.show(fragmentManager, "form_dialog");
                        } else {
                            sendAdd(buildFormData(false));
                        }
                    }
                }
                break;
            case 2:
                // While mediaManager.isReady() is true, an edit form also only shows a toast.
                if (checkFields() && hasNoInvalidFields()) {
                    if (mediaManager.isReady()) {
                        Toast.makeText(activity, R.string.fc_photos_in_progress, Toast.LENGTH_LONG).show();
                    } else {
                        // Edits send every field of the definition, with default values for
                        // missing ones, together with uploader and rubric parameters.
                        FormDataObject formData = buildFormData(true);
                        Params params = new Params(formData);
                        params.addParams(buildParams());
                        FormPresenter presenter = this.presenter;
                        long rubricId = this.rubricId;
                        if (App.getNetworkChecker().checkConnection(false)) {
                            if (presenter.view != null) {
                                presenter.view.showFormContent();
                            }
                            // If an edit call is already running, nothing more is sent and no
                            // progress is shown.
                            if (!App.getMyAdsManager().myAdsCountTask.hasRunning()) {
                                MyAdsManager myAdsManager = App.getMyAdsManager();
                                myAdsManager.myAdsCountTask.execute(new MyAdsManager.EditCall(myAdsManager, rubricId, params));
                                Analytics.getInstance().track(new AnalyticsEvent("Edit Advertise"));
                            }
                        } else if (presenter.view != null) {
                            presenter.view.showFailure();
                        }
                    }
                }
                break;
            case 3:
                if (checkFields() && hasNoInvalidFields()) {
                    try {
                        // The search uses only non-empty values, and the rubric comes from the
                        // built form id.
                        FormDataObject formData = buildFormData(false);

                        RubricParams rubric = RubricParams.fromRubricString(formData.getFormId());

                        Params params = new Params(formData);
                        AddressBinder addressBinder = new AddressBinder();
                        Address address = addressBinder.fromJson(this.formData.getValue("CityCode"));
                        // The description uses display text: the city name, the brand title and
                        // the model titles joined with ", ", such as "X, Y" for two models named X
                        // and Y, or "" when nothing is chosen.
                        String city = address != null ? address.name : "";

                        PairBinder pairBinder = new PairBinder();
                        Pair<String, String> brandItem = pairBinder.fromJson(this.formData.getValue("Brand"));
                        String brand = brandItem != null ? brandItem.second : "";

                        OrderedMapBinder mapBinder = new OrderedMapBinder();
                        LinkedHashMap<String, String> modelItems = mapBinder.fromJson(this.formData.getValue("Models"));
                        String model = modelItems.size() == 0 ? "" : CollectionUtils.join(modelItems.values(), ", ");

                        DescParams descParams = new DescParams(brand, model, city);

                        App.getSearchController().search(rubric, params, descParams);
                        // The host activity must implement RubricListener; a failed cast anywhere
                        // in this block is rethrown with a message naming the activity.
                        RubricListener listener = (RubricListener) activity;
                        listener.openSearch(rubric, params, descParams, actionType);

                    } catch (ClassCastException e) {
                        throw new ClassCastException(activity.toString() + " must implement IFormActionListener");
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean checkFields() {
        // Checks only the current list.
        boolean check = validateKey(currentKey);

        if (!check) {
            setAdaptersEnabled(true);
            Toast.makeText(activity, R.string.error_add_important_fields, Toast.LENGTH_LONG).show();
        }
        return check;
    }

    private boolean hasNoInvalidFields() {
        // Any field still in invalidFields, from any list, blocks the submit.
        boolean check = invalidFields.size() == 0;

        if (!check) {
            setAdaptersEnabled(true);
            Toast.makeText(activity, R.string.fc_filling_error, Toast.LENGTH_LONG).show();
        }
        return check;
    }

    private FormDataObject buildFormData(boolean skipEmpty) {
        // Which keys end up in the result depends only on the fields the definition has for the
        // current form id.
        LinkedHashMap<String, RubricInfo> fields = formDefinition.getInfos(formData.getFormId(),
                withPhotos);
        FormDataObject result = new FormDataObject();
        // With skipEmpty, every field is present: a stored value is copied, and a missing one gets
        // null for rubricId 2, "0" for rubricId 3 and "" otherwise.
        if (skipEmpty) {
            for (Map.Entry<String, RubricInfo> entry : fields.entrySet()) {
                String valueKey = entry.getKey();
                String newValue;
                if (formData.hasValue(valueKey)) {
                    if (!fields.containsKey(valueKey)) {
                        continue;
                    }
                    newValue = formData.getValue(valueKey);
                } else {
                    RubricInfo info = entry.getValue();
                    switch (info.rubricId) {
                        case 2:
                            newValue = null;
                            break;
                        case 3:
                            newValue = "0";
                            break;
                        default:
                            newValue = "";
                            break;
                    }
                }
                result.putValue(valueKey, newValue);
            }
        } else {
            // Without it, only keys that are fields of the definition and have non-empty values
            // are copied.
            for (String valueKey : formData.getValues().keySet()) {
                String value = formData.getValue(valueKey);
                if (fields.containsKey(valueKey) && !TextUtils.isEmpty(value)) {
                    result.putValue(valueKey, value);
                }
            }
        }
        // AdvID is copied even if it is not a definition field.
        String advid = formData.getValue("AdvID");
        if (advid != null) {
            result.putValue("AdvID", advid);
        }

        result.setFormId(formData.getFormId());
        // Non-search forms get "uploader_sorting", a JSON array of the photo keys in the map's
        // order; for example, two links give a two-element array.
        if (getFormType() != 3) {
            String photo = result.getValue("Photo");
            PhotoMapBinder binder = new PhotoMapBinder();
            Map<String, ImageLink> photoList = binder.fromJson(photo);
            JSONArray array = new JSONArray();
            for (ImageLink link : photoList.values()) {
                array.put(link.key);
            }
            result.putValue("uploader_sorting", array.toString());
        }
        // These keys are used only inside the form and are removed before sending.
        result.removeValue("Photo");
        result.removeValue("Expander");
        result.removeValue("uuid");

        return result;
    }

    /**
     * When offline, failure is shown; when an add is already running, nothing more is sent;
     * otherwise progress is shown, the add call runs and the analytics event carries rubric,
     * subrubric and login state.
     */
    private void sendAdd(FormDataObject formData) {
        Params params = new Params(formData);
        params.addParams(buildParams());
        FormPresenter presenter = this.presenter;
        if (App.getNetworkChecker().checkConnection(false)) {
            if (presenter.view != null) {
                presenter.view.showFormLoading();
            }
            if (!App.getMyAdsManager().favsCountTask.hasRunning()) {
                MyAdsManager myAdsManager = App.getMyAdsManager();
                myAdsManager.favsCountTask.execute(new MyAdsManager.AddCall(myAdsManager, params));
                Analytics.getInstance().track(new AnalyticsEvent("Add Advertise")
                        .put("Rubric", params.getValue("__rub"))
                        .put("Subrubric", params.getValue("__srub"))
                        .put("IsAuth", String.valueOf(App.isLoggedIn()))
                        .put("Method", "form"));
            }
        } else if (presenter.view != null) {
            presenter.view.showFailure();
        }
    }

    private Params buildParams() {
        Params params = new Params();
        // The uploader's rubricId field is sent under "uploader_uuid"; rubric and subrubric are
        // the raw values under the definition's keys, without the "gears" substitution made for
        // the pickers.
        params.addParam("uploader_uuid", mediaManager.rubricId);
        params.addParam("rubric", formData.getValue(formDefinition.getRubKey()));
        params.addParam("subrubric", formData.getValue(formDefinition.getSubRubKey()));
        return params;
    }

    /**
     * Сбросить значения зависимых полей
     *
     * @return true, если требуется полное обновление списка полей
     */
    private boolean clearFieldValues(RubricInfo field) {
        // A rubricId 18 field always causes a full rebuild but clears nothing.
        if (field.rubricId == 18) {
            return true;
        }
        ArrayList<String> options = field.getOptions();
        // The values of the listed option fields are removed from formData, and the list is
        // rebuilt so that those fields are checked again.
        if (options != null && options.size() != 0) {
            for (String name : options) {
                formData.removeValue(name);
            }
            return true;
        }
        return false;
    }

    /**
     * Проверить, что все поля, от которых зависит поле, заполнены
     */
    private boolean hasFilledDependencies(RubricInfo field) {
        // True when every child name has a non-null value in formData; no child names at all also
        // gives true.
        ArrayList<String> names = field.getChildNames();
        if (names != null && names.size() != 0) {
            for (String name : names) {
                if (formData.getValue(name) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    private void notifyToMyAds() {
        try {
            ((ToMyAdsCategoryListener) activity).toMyAdsCategory();
        } catch (ClassCastException e) {
            // The host activity must implement ToMyAdsCategoryListener; the failed cast is
            // rethrown with the activity's name.
            throw new ClassCastException(activity.toString() + " must implement ToMyAdsCategoryListener");
        }
    }

    private void showProgress() {
        // Example: two calls raise the count to 2 and only the first one opens the dialog; the
        // message set at creation is the last one stored in progressMessage.
        pendingRequests++;
        if (pendingRequests <= 1) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(progressMessage);
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        }
    }

    private void hideProgress() {
        // Example: with a count of 2, the first hide leaves the dialog open and drops the count to
        // 1, and the second hide closes it and drops it to 0.
        if (progressDialog != null && pendingRequests <= 1) {
            progressDialog.cancel();
        }
        pendingRequests--;
    }

    private void setProgressText(int stringRes) {
        // Stored so that a dialog created later starts with this text.
        progressMessage = activity.getString(stringRes);
        if (progressDialog != null) {
            progressDialog.setMessage(progressMessage);
        }
    }

    @Override
    public final void onImagesLoaded(String uuid, Map<String, ImageLink> photos) {
        // Stores the uploader's uuid and the photo map JSON; buildFormData turns this "Photo"
        // value into "uploader_sorting".
        formData.putValue("uuid", uuid);
        PhotoMapBinder binder = new PhotoMapBinder();
        String value = binder.toJson(photos);
        formData.putValue("Photo", value);
    }

    public final Bundle saveState() {
        Bundle bundle;
        // Uploader state and its loaded flag are saved only when an uploader exists; search forms
        // save only the shared fields below.
        if (mediaManager != null) {
            bundle = new Bundle();
            bundle.putBundle("mediaProviderState", mediaManager.uploader.saveState());
            bundle.putBoolean("photosPrepared", mediaManager.loaded);
        } else {
            bundle = new Bundle();
        }
        // The catalog is stored as a Parcelable, so a restore does not have to load it again.
        bundle.putStringArrayList("invalidFields", invalidFields);
        bundle.putBoolean("colorRequested", colorRequested);
        bundle.putBoolean("brandRequested", brandRequested);
        bundle.putBoolean("modelRequested", modelRequested);
        bundle.putParcelable("brands", brands);
        return bundle;
    }

    public final void restoreState(Bundle savedInstanceState) {
        // Expects a bundle made by saveState; the uploader part is read only when an uploader
        // exists.
        if (mediaManager != null) {
            mediaManager.uploader.restoreState(savedInstanceState.getBundle("mediaProviderState"));
            mediaManager.loaded = savedInstanceState.getBoolean("photosPrepared");
        }
        invalidFields = savedInstanceState != null
                ? savedInstanceState.getStringArrayList("invalidFields") : new ArrayList<String>();
        colorRequested = getBooleanState("colorRequested", savedInstanceState);
        brandRequested = getBooleanState("brandRequested", savedInstanceState);
        modelRequested = getBooleanState("modelRequested", savedInstanceState);
        // The catalog may come back null, in which case the next refresh starts a new load.
        brands = savedInstanceState
                .getParcelable("brands");
    }

    private static boolean getBooleanState(String what, Bundle bundle) {
        // A null bundle or a missing key gives false.
        return bundle != null && bundle.getBoolean(what, false);
    }

    @Override
    public final void onFieldClicked(FieldView fv) {
        // Each field view builds its own dialog; if it builds none, the click is ignored. The host
        // fragment becomes the target under request code 21, so the result comes back through
        // onFormResult.
        FragmentManager fragmentManager = fragment.getFragmentManager();
        DialogFragment fragment = fv.createDialog();
        if (fragment != null) {
            fragment.setTargetFragment(this.fragment, 21);
            fragment.show(fragmentManager, "form_dialog");
        }
    }

    /**
     * Обрабатывает результат выбора нового значения для адаптера
     *
     * @param requestCode извлеченный из вызывающего компонента код активити
     * @param resultCode  результат выполнения активити
     * @param data        данные выполнения активити
     */
    public final void onFormResult(int requestCode, int resultCode, Intent data) {
        // Results with requestCode 21 come from field dialogs and those with 22 from the captcha
        // dialog; other codes are ignored here.
        switch (requestCode) {
            case 21:
                if (resultCode == Activity.RESULT_OK) {
                    // An accepted value goes through putFieldValue and clears the field's invalid
                    // mark without a redraw.
                    String name = data.getStringExtra("name");
                    String value = data.getStringExtra("value");
                    putFieldValue(name, value);
                    onValidityChanged(name, false, false);
                } else {
                    // On cancel, the intent must still be present; a field flagged "important" is
                    // marked invalid and redrawn only when it has no stored value.
                    String name = data.getStringExtra("name");
                    if (data.getBooleanExtra("important", false)) {
                        onValidityChanged(name, !formData.hasValue(name), true);
                    }
                }
                break;
            case 22:
                if (resultCode == Activity.RESULT_OK) {
                    // The form data is built again when the captcha result arrives, so edits made
                    // meanwhile are included, and the captcha code is added before the add request
                    // is sent.
                    FormDataObject formData = buildFormData(false);
                    String captchaCode = CaptchaDialogFragment.getCaptchaCode(data);
                    formData.putValue("captcha_code", captchaCode);
                    sendAdd(formData);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pairs one ListView with its adapter and the visible fields that refreshKey last placed in
     * it, keyed by field title in display order.
     */
    static final class ListHolder {
        FieldListAdapter adapter;
        LinkedHashMap<String, RubricInfo> fields;
        ListView listView;

        ListHolder(ListView listView, FieldListAdapter adapter) {
            this.listView = listView;
            this.adapter = adapter;
            this.fields = new LinkedHashMap<>();
        }
    }
}
