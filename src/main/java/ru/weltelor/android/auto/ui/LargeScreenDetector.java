/*
 * Decides once, in the constructor, whether the device counts as a large screen. The large_screen
 * boolean resource must be true, and the width must also qualify. Below API 13 the width qualifies
 * when the display width in pixels reaches the large_width_min_size dimension; from API 13 on it
 * is the large_width boolean resource.
 */
package ru.weltelor.android.auto.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import ru.weltelor.android.auto.r74.R;

/**
 * Определятель размера экрана.
 */
public final class LargeScreenDetector {

    public boolean largeScreen;

    private Context context;

    public LargeScreenDetector(Context context) {
        this.context = context;

        Resources res = this.context.getResources();

        boolean largeDetected = false;

        if (res.getBoolean(R.bool.large_screen)) {

            boolean largeScreenWidth;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                int largeWidthMinSize =
                        res.getDimensionPixelSize(R.dimen.large_width_min_size);
                DisplayMetrics metrics = res.getDisplayMetrics();
                largeScreenWidth = metrics.widthPixels >= largeWidthMinSize;
            } else {
                largeScreenWidth = res.getBoolean(R.bool.large_width);
            }

            if (largeScreenWidth) {
                largeDetected = true;
            }
        }

        // largeScreen is still false here, so both branches of the conditional simply yield
        // largeDetected.
        largeScreen = largeScreen == largeDetected ? largeScreen : largeDetected;
    }
}
