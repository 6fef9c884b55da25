/*
 * Animates views in and out: crossfade fades one view in while another fades out and is then
 * hidden, and slide moves a view vertically past its top edge or switches its visibility at once.
 * The listener classes carry the post-animation steps, hiding the view and restoring alpha so it
 * can be shown again.
 */
package ru.weltelor.android.utils.library;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Collection of utility methods to facilitate fancy view animations.
 */
public final class ViewAnimations {

    public static void crossfade(@NonNull final View showView, @NonNull final View hideView, int duration) {
        // Starting at alpha 0 before becoming visible keeps the view from flashing at full opacity
        // before the fade begins.
        ViewCompat.setAlpha(showView, 0);
        showView.setVisibility(View.VISIBLE);

        ViewCompat
                .animate(showView)
                .alpha(1.0f)
                .setDuration(duration)
                .setListener(null);

        ViewCompat
                .animate(hideView)
                .alpha(0.0f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View target) {
                        target.setVisibility(View.GONE);
                        ViewCompat.setAlpha(hideView, 1);
                    }
                });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // pre-ICS: apply the final state right away
            hideView.setVisibility(View.GONE);
            ViewCompat.setAlpha(hideView, 1);
        }
    }

    public static void slide(@NonNull View view, boolean visible, boolean animate, int duration) {
        if (animate) {
            // Slides the view down from above its top edge when showing, up past it when hiding;
            // the listener hides the view once the slide-out is done.
            final AnimationState state = new AnimationState(view);
            state.visible = visible;
            if (visible)
                view.setVisibility(View.VISIBLE);

            // Example: a measured height of 120 slides from -120 to 0 when showing and from 0 to
            // -120 when hiding; an unmeasured view reports 0 and does not move.
            TranslateAnimation slide = new TranslateAnimation(0, 0, visible ? -1 * view.getMeasuredHeight() : 0, visible ? 0 : -1 * view.getMeasuredHeight());
            slide.setDuration(duration);
            // Without fill-after the view returns to its layout position when the animation ends,
            // so a slide-out relies on the listener making it GONE.
            slide.setFillAfter(false);
            slide.setAnimationListener(new VisibilityAnimationListener(state));

            view.startAnimation(slide);
        } else {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * No-op implementation so anonymous subclasses override only the callbacks they need, as
     * crossfade does with onAnimationEnd.
     */
    public static class AnimatorListenerAdapter implements ViewPropertyAnimatorListener {
        @Override
        public void onAnimationStart(View target) {
        }

        @Override
        public void onAnimationEnd(View target) {
        }

        @Override
        public void onAnimationCancel(View target) {
        }
    }

    /**
     * Shared between slide and its listener: the target view and whether the slide shows it.
     */
    private static final class AnimationState {
        boolean visible;
        View target;

        public AnimationState(View target) {
            this.target = target;
        }
    }

    /**
     * Hides the target at the end of a slide-out and forwards each callback to the delegate when
     * one is set.
     */
    private static final class VisibilityAnimationListener implements Animation.AnimationListener {

        AnimationState state;
        Animation.AnimationListener delegate;

        public VisibilityAnimationListener(AnimationState state) {
            this.state = state;
            this.delegate = null;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (delegate != null)
                delegate.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!state.visible)
                state.target.setVisibility(View.GONE);
            // The state references are dropped after use so the finished listener no longer holds
            // the view.
            state.target = null;
            state = null;

            if (delegate != null)
                delegate.onAnimationEnd(animation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (delegate != null)
                delegate.onAnimationRepeat(animation);
        }
    }

}
