/*
 * Edit screen for an existing advertisement, reusing the AddAdvFragment form flow. onCreate reads
 * RubricParams and Advertisement from the arguments bundle built by createArguments, and records
 * whether it is being recreated. initController then either takes form 2 from FormCache after
 * recreation, or flattens the advertisement into a map of strings, passing several fields through
 * the catalog dictionary and form binders, and registers that map as form 2. It then wires the
 * resulting controller to the activity and to this fragment. Each resume passes the ad id and
 * rubric to the controller, and reloadData finishes the activity instead of reloading.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.CatalogDictionary;
import ru.weltelor.android.auto.app.location.Address;
import ru.weltelor.android.auto.model.form.FormCache;
import ru.weltelor.android.auto.model.objects.Advertisement;
import ru.weltelor.android.auto.model.objects.ColorItem;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.form.field.binder.AddressBinder;
import ru.weltelor.android.auto.ui.form.field.binder.OrderedMapBinder;
import ru.weltelor.android.auto.ui.form.field.binder.PairBinder;
import ru.weltelor.android.auto.ui.form.field.binder.PairColorBinder;
import ru.weltelor.android.utils.library.forms.FormDataObject;

public class EditAdvFragment extends AddAdvFragment {
    /**
     * Both come from the arguments and stay null if they were not supplied. initController and
     * onResume dereference them.
     */
    protected RubricParams rubricParams;
    protected Advertisement advertisement;
    /**
     * True when onCreate received saved state; it makes initController reuse the cached form
     * instead of rebuilding it from the advertisement.
     */
    private boolean restored = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assigned after super.onAttach, so it overrides whatever value the parent sets there.
        refreshFirstPage = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            rubricParams = getArguments().getParcelable("RubricParams");
            advertisement = getArguments().getParcelable("Advertisement");
        }
        // Assigned before super.onCreate, so any initController call reached from the parent's
        // onCreate already sees the right value.
        restored = (savedInstanceState != null);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final boolean initController() {
        try {
            final FormCache formCache = App.getFormCache();

            FormDataObject description;
            if (restored) {
                // After recreation, the form is read back from the cache under id 2 rather than
                // rebuilt from the advertisement.
                description = formCache.getForm(2);
            } else {
                description = new FormDataObject();
                description.setFormId(rubricParams.getRubricPath());

                // fill the form values from the advertisement being edited
                final Advertisement adv = advertisement;
                String rubric = rubricParams.rubric;
                String subrubric = rubricParams.subrubric;
                HashMap values = new HashMap<>();
                // Every top-level JSON key of the ad is copied as its optString text, so nested
                // objects and arrays arrive as JSON text. The lines below then overwrite or remove
                // specific keys.
                JSONObject json = adv.toJson();
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, json.optString(key));
                }
                values.put("AdvID", String.valueOf(adv.advId));
                String fuel = (String) values.get("Fuel");
                if (fuel != null) {
                    // Fuel must be a decimal long. A non-numeric value throws, which is caught
                    // below and finishes the activity.
                    long fuelId = Long.parseLong(fuel);
                    App.getCatalogDictionary();
                    values.put("Fuel", CatalogDictionary.formatIdList(fuelId));
                }
                values.remove("Photo");
                // Only the first modification is kept; an empty list leaves whatever the JSON copy
                // produced.
                if (adv.modifications.size() > 0) {
                    values.put("Modification", adv.modifications.get(0));
                }
                // A zero value counts as unset and leaves the key as copied from toJson. Non-zero
                // values go through formatFloat, so 17.50F becomes "17.5".
                if (adv.diameter != 0.0F) {
                    values.put("Diameter", formatFloat(adv.diameter));
                }
                if (adv.engineCapacity != 0.0F) {
                    // Unlike the neighbouring fields, this uses String.valueOf, so 2.0F stays
                    // "2.0" rather than "2".
                    values.put("EngineCapacity", String.valueOf(adv.engineCapacity));
                }
                if (adv.wheelWidth != 0.0F) {
                    values.put("WheelWidth", formatFloat(adv.wheelWidth));
                }
                if (adv.holeDiameter != 0.0F) {
                    values.put("HoleDiameter", formatFloat(adv.holeDiameter));
                }
                if (adv.sortie != 0.0F) {
                    values.put("Sortie", formatFloat(adv.sortie));
                }
                // Option ids are grouped by the catalog for this rubric and subrubric, and each
                // group's ids are stored as JSON array text, for example [3,7].
                for (Map.Entry entry : App.getCatalogDictionary().getOptionIdsByGroup(adv.options, rubric, subrubric).entrySet()) {
                    JSONArray array = new JSONArray((Collection) entry.getValue());
                    values.put(entry.getKey(), array.toString());
                }
                new PairColorBinder();
                // The color is formatted as a pair of its id string and the catalog's ColorItem
                // for that id.
                values.put("Color",
                        new PairColorBinder().format(new Pair<String, ColorItem>(String.valueOf(adv.color),
                                App.getCatalogDictionary().getColor(String.valueOf(adv.color)))));
                new AddressBinder();
                // An anonymous Address subclass whose initializer block sets name after the
                // Address(cityCode) constructor has run.
                values.put("CityCode", new AddressBinder().format(new Address(adv.cityCode) {
                    {
                        name = adv.cityName;
                    }
                }));
                new PairBinder();
                // Brand and single models carry only the id, with an empty display string.
                values.put("Brand",
                        new PairBinder().format(new Pair<String, String>(String.valueOf(adv.brandId), "")));
                // The gears rubric takes several models. LinkedHashMap keeps adv.modelIds in
                // order, and a repeated id collapses into one entry.
                if ("gears".equals(rubric)) {
                    LinkedHashMap<String, String> models = new LinkedHashMap<>();
                    for (Long modelId : adv.modelIds) {
                        models.put(String.valueOf(modelId.longValue()), "");
                    }
                    new OrderedMapBinder();
                    values.put("Model", new OrderedMapBinder().format(models));
                } else {
                    values.put("Model",
                            new PairBinder().format(new Pair<String, String>(String.valueOf(adv.modelId), "")));
                }
                description.setValues(values);

                // __rub is always set, while __srub is set only when the subrubric is non-empty.
                description.putValue("__rub", rubricParams.rubric);
                if (!TextUtils.isEmpty(rubricParams.subrubric)) {
                    description.putValue("__srub", rubricParams.subrubric);
                }
            }
            // Both branches create form 2, passing the current login state.
            controller = formCache.createForm(2, description, App.isLoggedIn());
            controller.setActivity(getActivity());
            controller.setFragment(this);
            controller.setListener(this);

            return true;
        } catch (Exception ex) {
            getActivity().finish();
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and needs advertisement and rubricParams to be non-null.
        controller.setRubricId(advertisement.advId, rubricParams);
    }

    private static String formatFloat(float value) {
        // Going through String.valueOf avoids the float's binary expansion. For example, 20.0F
        // gives "20.0", stripTrailingZeros gives 2E+1, and toPlainString gives "20".
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    @Override
    protected final void updateTitle() {
        // The step is counted from the first step. With firstStep 1 (as set by createArguments)
        // and currentKey 1, the title shows step 1.
        setTitleText(getString(R.string.title_edit, controller.getCurrentKey() + 1 - getFirstStep()));
    }

    /**
     * Left empty, so this screen adds no menu items.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    }

    public static Bundle createArguments(final RubricParams rubricParams,
            final Advertisement advertisement) {
        final Bundle arguments = new Bundle();
        // showHomeAsUp and firstStep are always written; the two parcelables are written only when
        // non-null.
        arguments.putBoolean("showHomeAsUp", true);
        arguments.putInt("firstStep", 1);
        if (rubricParams != null) {
            arguments.putParcelable("RubricParams", rubricParams);
        }
        if (advertisement != null) {
            arguments.putParcelable("Advertisement", advertisement);
        }
        return arguments;
    }

    @Override
    protected final String getScreenName() {
        return "CommonEditAdvFragment";
    }

    @Override
    public final void reloadData() {
        // Editing ends by finishing the activity rather than reloading any data.
        getActivity().supportFinishAfterTransition();
    }
}
