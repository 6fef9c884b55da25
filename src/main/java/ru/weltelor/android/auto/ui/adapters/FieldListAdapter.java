/*
 * Shows the fields of one form from FormController as list rows, choosing a field widget for each
 * by its rubricId. notifyDataSetChanged pulls a fresh ordered map of fields for formId from the
 * form and copies its keys and values into parallel lists, which every position lookup then reads;
 * until it is first called the list is empty. getView wraps each widget in a reusable frame,
 * creates the widget once per frame, then rebinds it from the RubricInfo and wires the form in as
 * dialog controller, value listener or action controller. Error highlighting combines the
 * showErrors flag, the widget's own validity and the form's record of invalid names.
 */
package ru.weltelor.android.auto.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ru.weltelor.android.auto.model.form.FormController;
import ru.weltelor.android.auto.model.rubrics.info.RubricInfo;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.fields.ActionButtonField;
import ru.weltelor.android.auto.ui.fields.AddressField;
import ru.weltelor.android.auto.ui.fields.CheckBoxField;
import ru.weltelor.android.auto.ui.fields.ColorField;
import ru.weltelor.android.auto.ui.fields.EmailFieldView;
import ru.weltelor.android.auto.ui.fields.ExpanderField;
import ru.weltelor.android.auto.ui.fields.FieldView;
import ru.weltelor.android.auto.ui.fields.HeaderField;
import ru.weltelor.android.auto.ui.fields.LinkField;
import ru.weltelor.android.auto.ui.fields.ListSelectField;
import ru.weltelor.android.auto.ui.fields.MinMaxField;
import ru.weltelor.android.auto.ui.fields.MultiSelectField;
import ru.weltelor.android.auto.ui.fields.NumberFieldView;
import ru.weltelor.android.auto.ui.fields.NumberRangeField;
import ru.weltelor.android.auto.ui.fields.PairFirstField;
import ru.weltelor.android.auto.ui.fields.PairSecondField;
import ru.weltelor.android.auto.ui.fields.PhoneListField;
import ru.weltelor.android.auto.ui.fields.PhotoField;
import ru.weltelor.android.auto.ui.fields.SelectField;
import ru.weltelor.android.auto.ui.fields.SelectRangeField;
import ru.weltelor.android.auto.ui.fields.TextAreaField;
import ru.weltelor.android.auto.ui.fields.TextFieldView;

/**
 * Rows come from the fields below, not from the ArrayAdapter's own list: getCount, getItem,
 * getPosition and getView are overridden to read them.
 */
public final class FieldListAdapter extends ArrayAdapter {

    /**
     * Supplies the fields and receives value changes, dialog requests and actions from every bound
     * widget.
     */
    protected FormController form;
    protected LayoutInflater inflater;
    /**
     * Selects which form's fields getFields returns on each refresh.
     */
    protected int formId;
    /**
     * Latest field map from the form, in the map's iteration order; replaced as a whole on each
     * refresh.
     */
    protected LinkedHashMap<String, RubricInfo> itemsByKey = new LinkedHashMap<>();
    /**
     * keys and items are copied from the same map together, so index i in both refers to the same
     * field; list positions are these indexes.
     */
    protected ArrayList<String> keys = new ArrayList<>();
    protected ArrayList<RubricInfo> items = new ArrayList<>();
    /**
     * When true, empty but invalid fields are also marked; see shouldShowInvalid.
     */
    protected boolean showErrors = false;

    public FieldListAdapter(Context context, FormController form, int formId) {
        super(context, android.R.layout.simple_list_item_1);
        this.form = form;
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.formId = formId;
    }

    @Override
    public Object getItem(int position) {
        // Returns the RubricInfo at that position rather than an element of the superclass list.
        return getFieldAt(position);
    }

    @Override
    public int getPosition(Object item) {
        // Expects a RubricInfo; any other object throws ClassCastException.
        return positionOf((RubricInfo) item);
    }

    @Override
    public void notifyDataSetChanged() {
        // Обновляем поля.
        itemsByKey = form.getFields(formId);
        // Both lists are rebuilt from one map, so their order matches its iteration order and
        // getFieldAt(i) is the same field as items.get(i).
        keys = new ArrayList<>(itemsByKey.keySet());
        items = new ArrayList<>(itemsByKey.values());
        // Observers are told only after the new copies are in place, so the list re-reads counts
        // and views from the fresh data.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero before the first notifyDataSetChanged, because keys starts empty.
        return keys.size();
    }

    private RubricInfo getFieldAt(int position) {
        // Goes through the key list into the map; the position must be within 0..getCount()-1 or
        // keys.get throws.
        return itemsByKey.get(keys.get(position));
    }

    public int positionOf(RubricInfo field) {
        // Uses indexOf, so it matches by equals and returns -1 for a field not in the current
        // copy.
        return items.indexOf(field);
    }

    @Override
    public int getItemViewType(int position) {
        // The rubricId is the view type, so the ListView hands back only rows last bound for the
        // same rubricId, which is what lets getView cast the frame's existing child to that widget
        // class.
        return getFieldAt(position).rubricId;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed every rubricId used as a view type; getView handles ids 0 to 21, which gives
        // 22 types.
        return 22;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.field_item_frame, parent, false);
        }

        FrameLayout frameLayout = (FrameLayout)convertView.findViewById(R.id.fr);
        // Null for a freshly inflated frame; otherwise the widget added when this row was last
        // bound.
        View viewOfField = frameLayout.getChildAt(0);

        // тут мы заполняем/создаем View для коробки
        RubricInfo field = getFieldAt(position);
        // Each case follows the same order: cast the existing child, create and add a widget if
        // there was none, bindCommon, push the value, attach form as listener, and last compute
        // the invalid flag from the value just set.
        switch (field.rubricId) {
            case 0:
                TextFieldView textFieldView = (TextFieldView)viewOfField;
                // Testing viewOfField or the cast variable is equivalent, since casting null
                // yields null.
                if (viewOfField == null) {
                    textFieldView = new TextFieldView(getContext());
                    // Wrapper widgets like this one are added through getView(); others, such as
                    // HeaderField and CheckBoxField below, are Views and are added directly.
                    frameLayout.addView(textFieldView.getView());
                }
                bindCommon(textFieldView, field);
                textFieldView.setDialogController(form);
                // The stored label string is used as the value as is; text-like fields do no
                // parsing.
                textFieldView.setValue(field.label);
                textFieldView.setOnValueChangedListener(form);
                textFieldView.setShowInvalid(shouldShowInvalid(textFieldView));
                break;
            case 1:
            // Rubric ids 1 and 8 share the select widget.
            case 8:
                SelectField selectField = (SelectField)viewOfField;
                if (selectField == null) {
                    selectField = new SelectField(getContext());
                    frameLayout.addView(selectField.getView());
                }
                // The neutral choice is the placeholder only for a non-editable field that has
                // one: editable=false with a placeholder gives the placeholder, editable=true or
                // no placeholder gives null.
                String neutral = (!field.editable && field.placeholder != null) ? field.placeholder : null;
                selectField.setNeutralValue(neutral);
                bindCommon(selectField, field);
                selectField.setDialogController(form);
                // The option list is set from the field's params before the selection is applied
                // from the label.
                selectField.setValues((field.getParams()));
                selectField.setSelected(field.label);
                selectField.setOnValueChangedListener(form);
                selectField.setShowInvalid(shouldShowInvalid(selectField));
                break;
            case 2:
                HeaderField headerView = (HeaderField)viewOfField;
                if (headerView == null) {
                    headerView = new HeaderField(getContext());
                    frameLayout.addView(headerView);
                }
                bindCommon(headerView, field);
                break;
            case 3:
                CheckBoxField checkBoxField = (CheckBoxField)viewOfField;
                if (checkBoxField == null) {
                    checkBoxField = new CheckBoxField(getContext());
                    frameLayout.addView(checkBoxField);
                }

                bindCommon(checkBoxField, field);
                // The widget's own value binder turns the stored label string into its typed
                // value; most non-text cases below do the same.
                checkBoxField.setValue(checkBoxField.getValueBinder().parse(field.label));
                checkBoxField.setOnValueChangedListener(form);
                checkBoxField.setShowInvalid(shouldShowInvalid(checkBoxField));
                break;
            case 4:
                ListSelectField listView = (ListSelectField)viewOfField;
                if (listView == null) {
                    listView = new ListSelectField(getContext());
                    frameLayout.addView(listView.getView());
                }
                bindCommon(listView, field);
                listView.setDialogController(form);
                listView.setValues(field.getParams());
                // The label is parsed into selected indexes, applied after the option list is in
                // place.
                listView.setSelectedByIndexes(listView.getSelectedIndexesBinder().parse(field.label));
                listView.setOnValueChangedListener(form);
                listView.setShowInvalid(shouldShowInvalid(listView));
                break;
            case 5:
                TextAreaField textAreaField = (TextAreaField)viewOfField;
                if (textAreaField == null) {
                    textAreaField = new TextAreaField(getContext());
                    frameLayout.addView(textAreaField.getView());
                }
                bindCommon(textAreaField, field);
                // The text area gets its value and listener but, unlike most cases, no invalid
                // flag.
                textAreaField.setValue(field.label);
                textAreaField.setOnValueChangedListener(form);
                break;
            case 6:
                PhoneListField phoneListField = (PhoneListField)viewOfField;
                if (viewOfField == null) {
                    phoneListField = new PhoneListField(getContext());
                    frameLayout.addView(phoneListField.getView());
                }
                bindCommon(phoneListField, field);
                phoneListField.setDialogController(form);
                phoneListField.setValue(phoneListField.getValueBinder().parse(field.label));
                phoneListField.setOnValueChangedListener(form);
                phoneListField.setShowInvalid(shouldShowInvalid(phoneListField));
                break;
            case 7:
                EmailFieldView emailFieldView = (EmailFieldView)viewOfField;
                if (viewOfField == null) {
                    emailFieldView = new EmailFieldView(getContext());
                    frameLayout.addView(emailFieldView.getView());
                }
                {
                    bindCommon(emailFieldView, field);
                    emailFieldView.setDialogController(form);
                    emailFieldView.setValue(field.label);
                    emailFieldView.setOnValueChangedListener(form);
                    emailFieldView.setShowInvalid(shouldShowInvalid(emailFieldView));
                }
                break;
            case 9:
                ColorField colorField = (ColorField)viewOfField;
                if (viewOfField == null) {
                    colorField = new ColorField(getContext());
                    frameLayout.addView(colorField.getView());
                }

                bindCommon(colorField, field);
                colorField.setValue(colorField.getValueBinder().parse(field.label));
                colorField.setOnValueChangedListener(form);
                colorField.setShowInvalid(shouldShowInvalid(colorField));
                colorField.setController(form);
                break;
            case 10:
                PhotoField photoField = (PhotoField)viewOfField;
                if (viewOfField == null) {
                    photoField = new PhotoField(getContext());
                    frameLayout.addView(photoField);
                }
                bindCommon(photoField, field);
                // Photo storage goes to the form's media manager, while the form itself is set as
                // the general controller.
                photoField.setFormPhotoController(form.getMediaManager());
                photoField.setValue(photoField.getValueBinder().parse(field.label));
                photoField.setController(form);
                photoField.setOnValueChangedListener(form);
                photoField.setShowInvalid(shouldShowInvalid(photoField));
                break;
            case 11:
                AddressField addressField = (AddressField)viewOfField;
                if (viewOfField == null) {
                    addressField = new AddressField(getContext());
                    frameLayout.addView(addressField.getView());
                }

                bindCommon(addressField, field);
                addressField.setValue(addressField.getValueBinder().parse(field.label));
                addressField.setOnValueChangedListener(form);
                addressField.setShowInvalid(shouldShowInvalid(addressField));
                addressField.setController(form);
                break;
            case 12:
                MinMaxField minMaxField = (MinMaxField)viewOfField;
                if (viewOfField == null) {
                    minMaxField = new MinMaxField(getContext());
                    frameLayout.addView(minMaxField);
                }
                bindCommon(minMaxField, field);
                minMaxField.setDialogController(form);
                minMaxField.setValue(minMaxField.getValueBinder().parse(field.label));
                minMaxField.setOnValueChangedListener(form);
                minMaxField.setShowInvalid(shouldShowInvalid(minMaxField));
                break;
            case 13:
                SelectRangeField cascadeLayout = (SelectRangeField)viewOfField;
                if (cascadeLayout == null) {
                    cascadeLayout = new SelectRangeField(getContext());
                    frameLayout.addView(cascadeLayout);
                }

                // Non-editable range selects get a fixed non-empty neutral text and editable ones
                // an empty string, unlike the null used for case 1; the neutral variable declared
                // in that case is reused because the switch body is one scope.
                neutral = !field.editable? "\u041b\u044e\u0431\u043e\u0439" : "";
                cascadeLayout.setNeutralValue(neutral);
                bindCommon(cascadeLayout, field);
                cascadeLayout.setDialogController(form);
                cascadeLayout.setValues(field.getParams());
                // The label is parsed by the widget's min/max binder into the selection passed to
                // setSelectedMap.
                cascadeLayout.setSelectedMap(cascadeLayout.getSelectedMinMaxBinder().parse(field.label));
                cascadeLayout.setOnValueChangedListener(form);
                cascadeLayout.setShowInvalid(shouldShowInvalid(cascadeLayout));
                break;
            case 14:
                NumberRangeField numberRange = (NumberRangeField)viewOfField;
                if (viewOfField == null) {
                    numberRange = new NumberRangeField(getContext());
                    frameLayout.addView(numberRange);
                }
                bindCommon(numberRange, field);
                numberRange.setDialogController(form);
                numberRange.setValue(numberRange.getValueBinder().parse(field.label));
                numberRange.setOnValueChangedListener(form);
                numberRange.setShowInvalid(shouldShowInvalid(numberRange));
                break;
            case 15:
                NumberFieldView numberField = (NumberFieldView)viewOfField;
                if (viewOfField == null) {
                    numberField = new NumberFieldView(getContext());
                    frameLayout.addView(numberField.getView());
                }
                bindCommon(numberField, field);
                numberField.setDialogController(form);
                numberField.setValue(field.label);
                numberField.setOnValueChangedListener(form);
                numberField.setShowInvalid(shouldShowInvalid(numberField));
                break;
            case 16:
                ActionButtonField actionButton = (ActionButtonField)viewOfField;
                if (viewOfField == null) {
                    actionButton = new ActionButtonField(getContext());
                    frameLayout.addView(actionButton.getView());
                }
                bindCommon(actionButton, field);
                // Action buttons and links carry no value; they get only the common properties and
                // the form as controller.
                actionButton.setController(form);
                break;
            case 17:
                LinkField linkField = (LinkField)viewOfField;
                if (viewOfField == null) {
                    linkField = new LinkField(getContext());
                    frameLayout.addView(linkField.getView());
                }
                bindCommon(linkField, field);
                linkField.setController(form);
                break;
            case 18:
                ExpanderField expanderField = (ExpanderField)viewOfField;
                if (viewOfField == null) {
                    expanderField = new ExpanderField(getContext());
                    frameLayout.addView(expanderField);
                }

                bindCommon(expanderField, field);
                // The expander keeps a value parsed from the label but gets no invalid flag.
                expanderField.setValue(expanderField.getValueBinder().parse(field.label));
                expanderField.setOnValueChangedListener(form);
                break;
            case 19:
                PairFirstField pairFirstField = (PairFirstField)viewOfField;
                if (viewOfField == null) {
                    pairFirstField = new PairFirstField(getContext());
                    frameLayout.addView(pairFirstField.getView());
                }

                bindCommon(pairFirstField, field);
                pairFirstField.setValue(pairFirstField.getValueBinder().parse(field.label));
                pairFirstField.setOnValueChangedListener(form);
                pairFirstField.setShowInvalid(shouldShowInvalid(pairFirstField));
                pairFirstField.setController(form);
                break;
            case 20:
                PairSecondField pairSecondField = (PairSecondField)viewOfField;
                if (viewOfField == null) {
                    pairSecondField = new PairSecondField(getContext());
                    frameLayout.addView(pairSecondField.getView());
                }

                bindCommon(pairSecondField, field);
                pairSecondField.setValue(pairSecondField.getValueBinder().parse(field.label));
                pairSecondField.setOnValueChangedListener(form);
                pairSecondField.setShowInvalid(shouldShowInvalid(pairSecondField));
                pairSecondField.setController(form);
                break;
            case 21:
                MultiSelectField multiSelectField = (MultiSelectField)viewOfField;
                if (viewOfField == null) {
                    multiSelectField = new MultiSelectField(getContext());
                    frameLayout.addView(multiSelectField.getView());
                }

                bindCommon(multiSelectField, field);
                multiSelectField.setValue(multiSelectField.getValueBinder().parse(field.label));
                multiSelectField.setOnValueChangedListener(form);
                multiSelectField.setShowInvalid(shouldShowInvalid(multiSelectField));
                multiSelectField.setController(form);
                break;
            default:
                new StringBuilder().append("Can not show field with type=").append(field.rubricId).append(" and name=").append(field.title);
        }

        // The same frame is returned, now holding the bound widget.
        return convertView;
    }

    private boolean shouldShowInvalid(FieldView fieldView) {
        // Precedence groups this as ((showErrors || !empty) && !valid) || form.isInvalid(name).
        // For example an empty, invalid field with showErrors false is not marked unless the form
        // lists its name; after setShowErrors(true) it is. The name is the rubric title set by
        // bindCommon.
        return (showErrors || !fieldView.isEmpty()) && !fieldView.isValid() || form.isInvalid(fieldView.getName());
    }

    /**
     * Copies title, subtitle, editable and visible into the widget's name, label, important flag
     * and depends-resolved flag.
     */
    private static void bindCommon(FieldView fieldView, RubricInfo rubric) {
        // Заполним свойства из шаблона поля.
        fieldView.setName(rubric.title);
        fieldView.setLabel(rubric.subtitle);
        fieldView.setImportant(rubric.editable);
        fieldView.setDependsResolved(rubric.visible);
        // Clearing the listener here means the value each case sets next on a recycled widget is
        // applied with no listener attached; getView attaches form only after that.
        fieldView.setOnValueChangedListener(null);
    }

    /**
     * Also re-fetches the fields from the form, as every notifyDataSetChanged here does, so each
     * visible row recomputes its invalid flag.
     */
    public void setShowErrors(boolean showErrors) {
        this.showErrors = showErrors;
        notifyDataSetChanged();
    }
}
