/*
 * Boolean field drawn as a checkbox row, where unchecked is stored as null rather than false. A
 * tap on the row flips the box, and the box's change listener writes the value. refreshValue
 * pushes a stored value back to the box. The box itself is made non-clickable so the row takes
 * every touch, and its pressed look follows the row.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.form.field.binder.BooleanBinder;
import ru.weltelor.android.auto.ui.form.field.binder.ValueBinder;

/**
 * представление поля с чекбоксом
 */
public final class CheckBoxField extends FieldView<Boolean> implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * чекбокс
     */
    protected CheckBox checkBox;

    /**
     * связыватель значений с полем
     */
    protected ValueBinder<Boolean> binder;

    /**
     * конструктор
     *
     * @param context контекст
     */
    public CheckBoxField(final Context context) {
        super(context);
    }

    @Override
    public final boolean isValid() {
        // Any state passes validation, checked or not.
        return true;
    }

    @Override
    public final ValueBinder<Boolean> getValueBinder() {
        if (binder == null) binder = new BooleanBinder();
        return binder;
    }

    @Override
    protected final void initLayout() {
        super.inflateLayout(0);
    }

    @Override
    public final void initControl() {
        setOnClickListener(this);

        final LayoutInflater inflater = LayoutInflater.from(getContext());

        checkBox = (CheckBox) inflater.inflate(R.layout.field_checkbox, null);
        checkBox.setSelected(false);
        // Not clickable, so a tap goes to the row's onClick instead of toggling the box directly,
        // and one tap toggles once.
        checkBox.setClickable(false);
        checkBox.setOnCheckedChangeListener(this);

        controlContainer.addView(checkBox);
    }

    @Override
    protected final void refreshValue() {
        // Null counts as unchecked.
        checkBox.setChecked(value == null ? false : value);
        refreshStar();
    }

    /**
     * обработчик нажатия
     *
     * @param v вью
     */
    @Override
    public final void onClick(final View v) {
        // Changing the checked state fires onCheckedChanged, which stores the new value.
        checkBox.setChecked(!checkBox.isChecked());
    }

    /**
     * обработчик изменения значения чекбокса
     *
     * @param buttonView выбранное вью
     * @param isChecked  выбрано ли
     */
    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Unchecked maps to null; for example isChecked false gives setValue(null), so an
        // unchecked box reads as no value.
        setValue(isChecked ? true : null);
    }

    @Override
    public final void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Passes the row's pressed state to the box, so it shows the pressed look during a tap on
        // the row.
        checkBox.setPressed(pressed);
    }
}
