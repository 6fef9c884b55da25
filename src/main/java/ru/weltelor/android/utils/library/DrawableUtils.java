/*
 * Builds the warning icon tinted with the light gray color resource.
 */
package ru.weltelor.android.utils.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import ru.weltelor.android.auto.r74.R;

public final class DrawableUtils {

    public static Drawable getWarningDrawable(Context context) {
        // Wrapping through DrawableCompat lets setTintList work on older platform versions; the
        // tint is set on the wrapped drawable that is returned.
        Drawable warnD =
                DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_warning_black_36dp));
        DrawableCompat.setTintList(warnD, ContextCompat
                .getColorStateList(context, R.color.light_gray));

        return warnD;
    }
}
