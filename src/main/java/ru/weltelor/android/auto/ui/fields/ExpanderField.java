/*
 * Boolean field used as a collapsible section header: a full-width row of fixed height with a
 * label and an expander icon. A tap on the row toggles the value between true and null.
 * refreshValue shows that value through the icon's selected state.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.form.field.binder.BooleanBinder;
import ru.weltelor.android.auto.ui.form.field.binder.ValueBinder;
import ru.weltelor.android.utils.library.view.ViewUtils;

public final class ExpanderField extends FieldView<Boolean> implements View.OnClickListener {
    protected ImageView expanderIcon;

    protected ValueBinder<Boolean> binder;

    public ExpanderField(Context context) {
        super(context);
    }

    @Override
    protected final void initLayout() {
        super.inflateLayout(0);

        final int height = getResources().getDimensionPixelSize(R.dimen.form_expander_height);
        // Width fills the parent; height comes from form_expander_height instead of wrapping the
        // content.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

        // Restyles the label view that inflateLayout set up, so this must run after it.
        ViewUtils.setTextAppearance(labelView, getContext(), R.style.field_expander_text);
    }

    @Override
    public final ValueBinder<Boolean> getValueBinder() {
        if (binder == null) binder = new BooleanBinder();
        return binder;
    }

    @Override
    protected final void initControl() {
        setOnClickListener(this);

        expanderIcon = new ImageView(getContext());
        final int expanderPaddingRight = getResources()
                .getDimensionPixelSize(R.dimen.form_expander_image_padding_right);
        expanderIcon.setPadding(0, 0, expanderPaddingRight, 0);
        // Starts unselected, matching the collapsed state of a missing value.
        expanderIcon.setSelected(false);
        expanderIcon.setImageResource(R.drawable.expander);

        controlContainer.addView(expanderIcon);
    }

    @Override
    protected final void refreshValue() {
        expanderIcon.setSelected(value == null ? false : value);

        refreshStar();
    }

    @Override
    public final void onClick(View v) {
        // a missing value means collapsed
        final boolean newValue = value == null || !value;
        // Only true or null is stored: a tap from null or false gives true, and a tap from true
        // gives null.
        setValue(newValue ? newValue : null);
        // Redraws the icon right after the change, so the toggle shows at once.
        refreshValue();
    }
}
