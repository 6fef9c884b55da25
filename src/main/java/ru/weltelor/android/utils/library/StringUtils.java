/*
 * Tests whether a string is null or has zero length.
 */
package ru.weltelor.android.utils.library;

public final class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

}
