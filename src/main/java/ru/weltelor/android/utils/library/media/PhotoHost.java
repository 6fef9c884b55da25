/*
 * Takes each chosen photo as the path of its local file, handed over by a MediaChooser's deliver.
 */
package ru.weltelor.android.utils.library.media;

/**
 * A screen that a {@link MediaChooser} hands each chosen photo to, as a local file.
 */
public interface PhotoHost {

    void addPhoto(String path);
}
