/*
 * Turns an image file into a thumbnail on a background thread, then reports to a listener on the
 * main thread. decode reads the image size first, picks a power-of-two sample size and then
 * decodes.
 */
package ru.weltelor.android.utils.library.image.bitmap.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Decodes local image files into thumbnails off the main thread. The listener is called on the
 * main thread, and the thumbnail is set on the image view before onDecodeSucceeded.
 */
public class BitmapDecoder {

    /**
     * The longer side of a thumbnail is reduced by powers of two until it is at most this many
     * pixels.
     */
    private static final int THUMBNAIL_SIZE = 256;

    public interface OnDecodeListener {
        void onDecodeStarted(String path);

        void onDecodeProgress(String path);

        void onDecodeSucceeded(String path, Bitmap bitmap);

        void onDecodeFailed(String path);
    }

    public void loadThumbnail(final String path, final ImageView imageView, final OnDecodeListener listener) {
        // Called on the caller's thread before the task starts, so it always comes before success
        // or failure.
        listener.onDecodeStarted(path);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Runs on a pool thread, not the main thread.
                return decode(path);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) {
                    listener.onDecodeFailed(path);
                } else {
                    // The view already shows the thumbnail when onDecodeSucceeded is called.
                    imageView.setImageBitmap(bitmap);
                    listener.onDecodeSucceeded(path, bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * @return the thumbnail, or null when the file is missing or is not an image
     */
    static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file leaves the size at zero or below, which gives null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Integer division on the longer side. For 1000x600: 1000 > 256 gives 2, 500 > 256 gives
        // 4, 250 stops, so the sample size is 4 and the thumbnail is about 250x150.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > THUMBNAIL_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // The second pass decodes the pixels at that sample size and can still return null if
        // decoding fails.
        return BitmapFactory.decodeFile(path, options);
    }
}
