/*
 * Exposes a MediaChooser instance through a method named getProgress.
 */
package ru.weltelor.android.auto.ui.callbacks;

import ru.weltelor.android.utils.library.media.MediaChooser;

public interface ProgressHost {

    MediaChooser getProgress();

}
