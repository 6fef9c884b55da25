/*
 * Shows an address field as a row of text holding the address name, with a hint when no address is
 * set. A tap anywhere on the row calls the controller's onFieldChanged. refreshValue prints the
 * name of the current address. updateStarVisibility colors the hint and text red while invalid
 * marking is on and the field fails validation.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import ru.weltelor.android.auto.app.location.Address;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.form.field.binder.AddressBinder;
import ru.weltelor.android.auto.ui.form.field.binder.ValueBinder;
import ru.weltelor.android.utils.library.view.ViewUtils;

public final class AddressField extends FieldView<Address> implements View.OnClickListener {
    protected TextView addressText;

    private AddressBinder binder;

    public AddressField(Context context) {
        super(context);
    }

    @Override
    public final void initControl() {
        addressText = new TextView(getContext());
        ViewUtils.setTextAppearance(addressText, getContext(), R.style.field_row_value_text);
        addressText.setHint(R.string.sf_default_value);
        addressText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.basic_gray));

        controlContainer.addView(addressText);

        // The listener sits on the whole row, not only the text view, so a tap anywhere in the
        // field reaches onClick.
        setOnClickListener(this);
    }

    @Override
    public final ValueBinder<Address> getValueBinder() {
        if (binder == null) binder = new AddressBinder();
        return binder;
    }

    @Override
    public final void onClick(View v) {
        controller.onFieldChanged("", important);
    }

    @Override
    protected final void refreshValue() {
        // A null address gives empty text, which lets the hint show.
        addressText.setText(value == null ? "" : value.name);
        refreshStar();
    }

    @Override
    protected final void updateStarVisibility() {
        super.updateStarVisibility();

        if (addressText != null) {
            // Colors stay gray and blue unless invalid marking is on and validation fails; for
            // example isShowInvalid true and isValid false give a red hint and red text.
            final boolean focusedValid = !isShowInvalid() || isValid();
            final int hintColor = focusedValid ? R.color.basic_gray : R.color.basic_red;
            final int textColor = focusedValid ? R.color.basic_blue : R.color.basic_red;
            addressText.setHintTextColor(ContextCompat.getColor(getContext(), hintColor));
            addressText.setTextColor(ContextCompat.getColor(getContext(), textColor));
        }
    }
}
