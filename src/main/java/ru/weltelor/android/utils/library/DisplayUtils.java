package ru.weltelor.android.utils.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public final class DisplayUtils {

    /**
     * Checks whether a config is in landscape mode.
     *
     * @param config    A configuration.
     * @return          Whether device is in landscape mode.
     */
    public static boolean isLandscape(Configuration config) {
        return config != null && config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns the size of a display.
     *
     * @param context   A context.
     *
     * @return          The size of a display.
     */
    @SuppressLint("NewApi")
    public static Point getDisplaySize(Context context) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // Below API 13 only the width/height getters exist. API 13–16 use getSize, which leaves
        // out system decorations. API 17 and later use getRealSize, the full physical size.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getSize(size);
        }
        else
        {
            display.getRealSize(size);
        }

        return size;
    }

}
