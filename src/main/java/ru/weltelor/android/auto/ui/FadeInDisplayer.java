/*
 * Displays a loaded bitmap by setting it at once and then animating a colour filter on its
 * drawable over durationMs. A ValueAnimator runs from 0 to 1 on an accelerate-decelerate curve,
 * and on each frame the update listener rebuilds a ColorMatrix from the current fraction out of
 * three parts: saturation, an RGB scale and alpha.
 */
package ru.weltelor.android.auto.ui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Анимация постепенного проявления изображения.
 *
 * <p>Работает начиная с API 12.</p>
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public final class FadeInDisplayer implements BitmapDisplayer {

    private int durationMs;

    public FadeInDisplayer(int durationMs) {
        this.durationMs = durationMs;
    }

    @Override
    public final void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // When imageAware.getWrappedView() is null, nothing is set and no animation runs.
        if (imageAware.getWrappedView() != null) {
            final Drawable drawable = new BitmapDrawable(imageAware.getWrappedView().getResources(), bitmap);
            imageAware.setImageDrawable(drawable);

            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            final Interpolator interpolator = new AccelerateDecelerateInterpolator();
            valueAnimator.setInterpolator(interpolator);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private ColorMatrix saturationMatrix = new ColorMatrix();
                private ColorMatrix scaleMatrix = new ColorMatrix();

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float fraction = valueAnimator.getAnimatedFraction();
                    // Saturation follows the fraction but never drops below 0.2, so the first
                    // frames are muted rather than fully grey.
                    saturationMatrix.setSaturation(Math.max(0.2f, fraction));
                    // The scale eases from 2 down to 1 over the first three quarters of the run:
                    // fraction 0 gives 2; fraction 0.375 maps to 0.5, interpolates to 0.5 and
                    // gives 1.5; from 0.75 on it stays 1.
                    float scale = 2f - interpolator.getInterpolation(Math.min((4.0f * fraction) / 3.0f, 1.0f));
                    // Alpha eases from 0 to 1 over the first half of the run: fraction 0.25 maps
                    // to 0.5 and interpolates to 0.5, and from 0.5 on the image is opaque.
                    float alpha = interpolator.getInterpolation(Math.min(fraction * 2.0f, 1.0f));
                    scaleMatrix.setScale(scale, scale, scale, alpha);
                    // setSaturation and setScale replace their matrices on each frame, so this
                    // concatenation does not build up from one frame to the next.
                    saturationMatrix.preConcat(scaleMatrix);
                    drawable.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
                }
            });

            valueAnimator.setDuration(durationMs);
            valueAnimator.start();
        }
    }
}
