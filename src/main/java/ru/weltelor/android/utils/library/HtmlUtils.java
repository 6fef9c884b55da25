/*
 * Parses an HTML string into styled text, using the flags overload from API 24 in legacy mode,
 * which matches the older one-argument call.
 */
package ru.weltelor.android.utils.library;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public final class HtmlUtils {

    public static Spanned fromHtml(String htmlString) {
        if (Build.VERSION.SDK_INT < 24) {
            return Html.fromHtml(htmlString);
        }
        else {
            return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        }
    }

}
