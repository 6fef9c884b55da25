/*
 * Joins collection elements into one string, converting each through a Converter and placing the
 * separator only between elements; the two-argument form converts with toString.
 */
package ru.weltelor.android.utils.library;

import java.util.Collection;

public final class CollectionUtils {

    public static <T> String join(Collection<T> c, String sep) {
        return join(c, new ToStringConverter<T>(), sep);
    }

    public static <T> String join(Collection<T> c, Converter<T> conv, String sep) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        // Example: [1, 2, 3] with ", " gives "1, 2, 3"; an empty collection gives an empty string.
        for (T value : c) {
            if (first) {
                first = false;
            } else {
                builder.append(sep);
            }

            builder.append(conv.convert(value));
        }

        return builder.toString();
    }

    public static interface Converter<T> {
        public String convert(T value);

    }

    public static final class ToStringConverter<T> implements Converter<T> {

        @Override
        public String convert(T value) {
            // A null element throws NullPointerException here.
            return value.toString();
        }
    }
}
