/*
 * Single-method receiver for the path of a photo's local file.
 */
package ru.weltelor.android.utils.library.media;

/**
 * Receives the local file of a photo that a {@link MediaChooser} got from the picker or the camera.
 */
public interface MediaPicker {

    void onPhotoPicked(String path);
}
