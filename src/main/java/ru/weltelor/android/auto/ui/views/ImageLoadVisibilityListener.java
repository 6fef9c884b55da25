package ru.weltelor.android.auto.ui.views;

import android.view.View;

/**
 * Shows the given view when image loading starts and hides it on failure or cancellation.
 */
public final class ImageLoadVisibilityListener extends com.b.a.b.f.c {

    private View view;

    public ImageLoadVisibilityListener(View view) {
        this.view = view;
    }

    @Override
    public final void a(String imageUri, View view) {
        this.view.setVisibility(View.GONE);
    }

    @Override
    public final void a() {
        view.setVisibility(View.GONE);
    }

    @Override
    public final void a(String imageUri) {
        // The only callback that makes the view visible; the other two hide it.
        view.setVisibility(View.VISIBLE);
    }
}
