/*
 * Shows a form field whose value pairs a string with a ColorItem as a colored swatch beside a code
 * text, and treats the field as empty when there is no value or the ColorItem name is empty.
 * inflateLayout caches the row's views, initControl styles the value text and makes the whole row
 * clickable, and refreshValue redraws the swatch and text from the value before refreshing the
 * required-field star. A tap on the row calls controller.onHide rather than opening anything here.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.weltelor.android.auto.model.objects.ColorItem;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.form.field.binder.PairColorBinder;
import ru.weltelor.android.auto.ui.form.field.binder.ValueBinder;
import ru.weltelor.android.utils.library.view.TextViewUtils;

public final class ColorField extends FieldView<Pair<String, ColorItem>> implements View.OnClickListener {
    protected TextView valueText;
    protected ImageView colorView;
    private PairColorBinder valueBinder;

    public ColorField(Context context) {
        super(context);
    }

    /**
     * Inflates field_item_color into this view and caches the label, star, value text and swatch
     * views that initControl and refreshValue read.
     */
    @Override
    protected void inflateLayout(final int layoutId) {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.field_item_color, this, true);
        view.setBackgroundResource(getSelectableItemBackground());
        labelView = (TextView) findViewById(R.id.field_label_text);
        starView = findViewById(R.id.field_star);
        valueText = (TextView) findViewById(R.id.field_value_text);
        colorView = (ImageView) findViewById(R.id.color_view);
    }

    @Override
    public void initControl() {
        TextViewUtils.setTextAppearance(valueText, getContext(), R.style.field_row_value_text);
        valueText.setHint(R.string.sf_default_value);
        valueText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.basic_gray));

        setOnClickListener(this);
    }

    @Override
    protected void refreshValue() {
        // Empty case matches isEmpty, so an empty field shows only the gray hint. Otherwise the
        // name must be a string Color.parseColor accepts: a name of "#FF0000" paints a red swatch
        // and shows the ColorItem code as text.
        if (value == null || TextUtils.isEmpty(value.second.name)) {
            colorView.setVisibility(GONE);
            valueText.setText("");
        } else {
            colorView.setVisibility(VISIBLE);
            colorView.setBackgroundColor(Color.parseColor(value.second.name));
            valueText.setText(value.second.code);
        }
        refreshStar();
    }

    @Override
    protected void updateStarVisibility() {
        super.updateStarVisibility();

        if (valueText != null) {
            // The hint turns red only when invalid marking is on and the field is invalid; in
            // every other case it stays gray.
            final boolean color = !isShowInvalid() || isValid();
            final int hintColor = color ? R.color.basic_gray : R.color.basic_red;
            valueText.setHintTextColor(ContextCompat.getColor(getContext(), hintColor));
        }
    }

    @Override
    public boolean isEmpty() {
        return (value == null || TextUtils.isEmpty(value.second.name));
    }

    @Override
    public void onClick(final View v) {
        controller.onHide();
    }

    @Override
    public ValueBinder<Pair<String, ColorItem>> getValueBinder() {
        // Created lazily on first request and then reused for every later call.
        if (valueBinder == null) {
            valueBinder = new PairColorBinder();
        }
        return valueBinder;
    }
}
