/*
 * Static helpers that pick the right call for the running API level when setting a text appearance
 * or a background. A second pair captures padding into a Rect and reapplies it.
 */
package ru.weltelor.android.utils.library.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

/**
 * View helpers that hide the differences between API levels.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    @SuppressWarnings("deprecation")
    public static void setTextAppearance(TextView textView, Context context, int styleRes) {
        // The setTextAppearance overload without a context exists from API 23; older levels need
        // the deprecated overload that takes a context.
        if (Build.VERSION.SDK_INT >= 23) {
            textView.setTextAppearance(styleRes);
        } else {
            textView.setTextAppearance(context, styleRes);
        }
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable background) {
        // View.setBackground exists from API 16; below that only the deprecated
        // setBackgroundDrawable is available.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * @return the view's padding, for {@link #restorePadding} after a background change
     */
    public static Rect savePadding(View view) {
        // Setting a background drawable can replace the view's padding with the drawable's own, so
        // callers save the padding before and restore it after.
        return new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom());
    }

    public static void restorePadding(View view, Rect padding) {
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }
}
