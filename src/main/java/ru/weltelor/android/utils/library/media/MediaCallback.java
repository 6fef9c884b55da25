/*
 * Two entry points for results: the uri of a picked file, and whether the camera's shot succeeded.
 */
package ru.weltelor.android.utils.library.media;

import android.net.Uri;

/**
 * An owner of a {@link MediaChooser} that the screen passes the picker and camera results to.
 */
public interface MediaCallback {

    void addPhoto(Uri uri);

    void addCameraPhoto(boolean success);
}
