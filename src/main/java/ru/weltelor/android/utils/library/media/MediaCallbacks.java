package ru.weltelor.android.utils.library.media;

import android.net.Uri;

/**
 * A screen that takes the results of the picker and the camera that its {@link MediaChooser}
 * started; the activity hands them on from onActivityResult.
 */
public interface MediaCallbacks {

    /**
     * A file chosen in the picker (request code 1).
     */
    void addMedia(Uri uri);

    /**
     * The camera closed (request code 2); success is false when the shot was cancelled.
     */
    void onCameraResult(boolean success);
}
