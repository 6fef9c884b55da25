package ru.weltelor.android.utils.library;

/**
 * Various utility methods for numeric types.
 */
public final class NumberUtils {

    /**
     * Converts a long number to an equivalent int number by clamping the former to (signed) integer range.
     *
     * @param source The long number.
     *
     * @return The int number.
     */
    public static int clampToInt(long source) {
        // Out-of-range values saturate instead of wrapping, so 2^31 gives Integer.MAX_VALUE, not
        // Integer.MIN_VALUE.
        return source > Integer.MAX_VALUE ? Integer.MAX_VALUE :
                source < Integer.MIN_VALUE ? Integer.MIN_VALUE :
                        (int) source;
    }

}
