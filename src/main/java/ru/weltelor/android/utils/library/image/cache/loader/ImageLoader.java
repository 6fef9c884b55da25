/*
 * Adapts BitmapDecoder to a loading listener. load passes the path and view to loadThumbnail and
 * forwards each decode callback under its loading name, so the listener's calls arrive on the main
 * thread in the same order.
 */
package ru.weltelor.android.utils.library.image.cache.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import ru.weltelor.android.utils.library.image.bitmap.decode.BitmapDecoder;

/**
 * Loads local image files as thumbnails through BitmapDecoder, reporting to a LoadingListener.
 */
public class ImageLoader extends BitmapDecoder {

    public interface LoadingListener {
        void onLoadStarted(String path);

        void onDecoded(String path, Bitmap bitmap);

        /**
         * load never calls this. Only code outside load can report a cancel.
         */
        void onLoadCanceled(String path);

        void onDecodeFailed(String path);
    }

    public void load(String path, ImageView imageView, final LoadingListener listener) {
        loadThumbnail(path, imageView, new OnDecodeListener() {
            @Override
            public void onDecodeStarted(String path) {
                listener.onLoadStarted(path);
            }

            // Dropped, since LoadingListener has no progress callback.
            @Override
            public void onDecodeProgress(String path) {
            }

            @Override
            public void onDecodeSucceeded(String path, Bitmap bitmap) {
                // The thumbnail is already on the image view when this runs.
                listener.onDecoded(path, bitmap);
            }

            @Override
            public void onDecodeFailed(String path) {
                listener.onDecodeFailed(path);
            }
        });
    }
}
