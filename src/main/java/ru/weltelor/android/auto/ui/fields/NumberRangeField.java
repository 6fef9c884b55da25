/*
 * Min-max field edited through a text dialog, which receives the field name, the current "min" and
 * "max" entries, the label and the importance flag.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import ru.weltelor.android.auto.ui.fragments.dialogs.MinMaxTextDialogFragment;

public final class NumberRangeField extends MinMaxField {
    public NumberRangeField(Context context) {
        super(context);
    }

    @Override
    public final DialogFragment createDialog() {
        return MinMaxTextDialogFragment.newInstance(name, value.get("min"), value.get("max"), label, important);
    }
}
