/*
 * Image view for a Photo whose known pixel size drives measurement. setPhoto stores the photo and
 * starts a Universal Image Loader request only when the photo differs from the previous one.
 * onMeasure then sizes the view to the photo's aspect ratio, capped by the spec width, the photo's
 * own width and a screen-derived height. Each constructor builds the same display options: reset
 * before load, memory and disk caching, exact scaling and a fade-in displayer.
 */
package ru.weltelor.android.auto.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import ru.weltelor.android.auto.model.objects.Photo;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.FadeInDisplayer;
import ru.weltelor.android.utils.library.NumberUtils;

public class PhotoImageView extends AppCompatImageView {

    /**
     * Read by onMeasure; while it is null the view measures like a plain ImageView.
     */
    public Photo photo;
    private DisplayImageOptions displayOptions;


    public PhotoImageView(Context context) {
        super(context);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.resetViewBeforeLoading(true);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        // Lollipop and later use the app's FadeInDisplayer, older versions the library's
        // FadeInBitmapDisplayer, both timed by the long_anim_time integer.
        builder.displayer((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ? new FadeInDisplayer(getResources().getInteger(R.integer.long_anim_time))
                : new FadeInBitmapDisplayer(getResources().getInteger(R.integer.long_anim_time)));

        displayOptions = builder.build();
    }

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.resetViewBeforeLoading(true);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.displayer((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ? new FadeInDisplayer(getResources().getInteger(R.integer.long_anim_time))
                : new FadeInBitmapDisplayer(getResources().getInteger(R.integer.long_anim_time)));

        displayOptions = builder.build();
    }

    public PhotoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.resetViewBeforeLoading(true);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.displayer((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ? new FadeInDisplayer(getResources().getInteger(R.integer.long_anim_time))
                : new FadeInBitmapDisplayer(getResources().getInteger(R.integer.long_anim_time)));

        displayOptions = builder.build();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (photo != null) {
            // Width starts at the spec size whatever its mode, while the spec height is ignored in
            // favor of getSafeDesiredHeight.
            int desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int desiredHeight = getSafeDesiredHeight();
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            float imageAspectRatio = (float) photo.width / photo.height;

            // The view is never wider than the photo plus padding; e.g. a 600 px photo in a 1080
            // px spec with no padding gives 600.
            if (NumberUtils.clampToInt(photo.width) + paddingLeft + paddingRight <= desiredWidth) {
                desiredWidth = NumberUtils.clampToInt(photo.width) + paddingLeft + paddingRight;
            }

            float desiredAspectRatio = (float) (desiredWidth - paddingLeft - paddingRight)
                    / (float) (desiredHeight - paddingTop - paddingBottom);

            // A box wider than the image is narrowed to fit the height. E.g. a 600x800 photo
            // (ratio 0.75) with desired height 600 and no padding has box ratio 600/600 = 1 >
            // 0.75, so the width becomes round(600 * 0.75) = 450.
            if (desiredAspectRatio > imageAspectRatio) {
                desiredWidth = Math.round((desiredHeight - paddingTop - paddingBottom) * imageAspectRatio
                        + paddingLeft + paddingRight);
            }

            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();
            paddingBottom = getPaddingBottom();

            // Height comes from the final width and the photo ratio, truncated: the example above
            // gives 450 / 0.75 = 600, and an 800x600 photo at width 800 also gets 600.
            setMeasuredDimension(desiredWidth,
                    (int) ((desiredWidth - paddingLeft - paddingRight)
                            / ((float) photo.width / (float) photo.height))
                            + paddingTop + paddingBottom);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int getSafeDesiredHeight() {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int minHeight = resources.getDimensionPixelOffset(R.dimen.min_photo_desired_height);
        int maxHeight = resources.getDimensionPixelOffset(R.dimen.max_photo_desired_height);
        // Screen height minus the action bar, the status bar estimate and two default indents,
        // then clamped between min and max; e.g. 1920 - 168 - 96 - 64 = 1592 before clamping.
        int heightDp = metrics.heightPixels - getActionbarSize() - getStatusBarHeightDp()
                - getResources().getDimensionPixelSize(R.dimen.default_indent) * 2;

        return Math.min(maxHeight, Math.max(minHeight, heightDp));
    }

    private int getStatusBarHeightDp() {
        // Scales 48 by ydpi / 160; e.g. ydpi 320 gives 96 pixels.
        return Math.round(getResources().getDisplayMetrics().ydpi / 160 * 48);
    }

    private int getActionbarSize() {
        Resources.Theme theme = getContext().getTheme();
        TypedValue tv = new TypedValue();
        int size;

        // Falls back to 0 when the theme does not resolve actionBarSize.
        if (theme.resolveAttribute(android.support.design.R.attr.actionBarSize, tv, true)) {
            size = getResources().getDimensionPixelSize(tv.resourceId);
        } else {
            size = 0;
        }

        return size;
    }

    public void setPhoto(Photo photo) {
        Photo oldPhoto = this.photo;
        this.photo = photo;

        // equals decides whether a new load starts. A null photo leaves the previously loaded
        // image in place, while onMeasure reverts to the default.
        if (photo != null && !photo.equals(oldPhoto)) {
            ImageLoader.getInstance().displayImage(photo.url, this, displayOptions);
        }
    }
}
