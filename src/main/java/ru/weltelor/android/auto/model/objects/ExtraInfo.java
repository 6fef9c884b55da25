/*
 * Extends AppConfig with a single text field that starts empty.
 */
package ru.weltelor.android.auto.model.objects;

import ru.weltelor.android.utils.library.mcc.api.info.AppConfig;

public final class ExtraInfo extends AppConfig {
    public String text = "";
}
