/*
 * Pair text field whose tap reports to the controller through onEnabledChanged, passing the
 * field's importance flag.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.view.View;

public final class PairSecondField extends PairTextField {
    public PairSecondField(final Context context) {
        super(context);
    }

    @Override
    public final void onClick(final View view) {
        controller.onEnabledChanged(important);
    }
}
