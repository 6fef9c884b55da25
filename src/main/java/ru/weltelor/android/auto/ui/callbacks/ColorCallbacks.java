/*
 * A single callback that receives a named color item as a pair to display.
 */
package ru.weltelor.android.auto.ui.callbacks;

import android.support.v4.util.Pair;

import ru.weltelor.android.auto.model.objects.ColorItem;

public interface ColorCallbacks {
    void showColor(Pair<String, ColorItem> field);
}
