/*
 * Non-editable section title: it inflates the header layout and takes its label and control
 * container from that layout. It has no control, no displayed value and no binder.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.form.field.binder.ValueBinder;

/**
 * представление заголовка поля ввода
 */
public final class HeaderField extends FieldView<String> {
    /**
     * конструтктор
     *
     * @param context контекст
     */
    public HeaderField(final Context context) {
        super(context);
    }

    @Override
    protected final void initLayout() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.field_header, this, true);

        setLayoutParams(getMatchParentLayoutParams());

        // These base-class views are bound from the header layout here, because this initLayout
        // inflates its own layout instead of calling inflateLayout.
        labelView = (TextView) findViewById(R.id.field_label_text);
        controlContainer = (FrameLayout) findViewById(R.id.control_container);
    }

    @Override
    protected final void initControl() {

    }

    @Override
    protected final void refreshValue() {

    }

    @Override
    public final ValueBinder<String> getValueBinder() {
        // Null, since the header carries no value to bind.
        return null;
    }
}
