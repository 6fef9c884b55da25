package ru.weltelor.android.auto.ui.views;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows the given view when image loading starts and hides it on failure or cancellation.
 */
public final class ImageLoadVisibilityListener extends SimpleImageLoadingListener {

    private View view;

    public ImageLoadVisibilityListener(View view) {
        this.view = view;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
        this.view.setVisibility(View.GONE);
    }

    @Override
    public final void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
        view.setVisibility(View.GONE);
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View imageView) {
        view.setVisibility(View.GONE);
    }

    @Override
    public final void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
        // The only callback that makes the view visible; the others hide it.
        view.setVisibility(View.VISIBLE);
    }
}
