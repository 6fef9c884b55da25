/*
 * A holder that cannot be instantiated; its single method forwards unchanged to
 * ViewUtils.setTextAppearance, which picks the call by API level.
 */
package ru.weltelor.android.utils.library.view;

import android.content.Context;
import android.widget.TextView;

/**
 * Text view helpers; the work is done by {@link ViewUtils}.
 */
public final class TextViewUtils {

    private TextViewUtils() {
    }

    public static void setTextAppearance(TextView textView, Context context, int styleRes) {
        ViewUtils.setTextAppearance(textView, context, styleRes);
    }
}
