package ru.weltelor.android.utils.library.photo;

import ru.weltelor.android.utils.library.media.MediaPicker;

/**
 * A form field that takes the photos chosen through a
 * {@link ru.weltelor.android.utils.library.media.MediaChooser}.
 */
public interface PhotoReceiver extends MediaPicker {
}
