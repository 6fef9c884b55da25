/*
 * Converts between Unix epoch seconds and GregorianCalendar in the default time zone, and holds
 * shared date format patterns plus a Russian locale constant.
 */
package ru.weltelor.android.utils.library;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class DateUtils {

    public static final Locale RU_LOCALE = new Locale("ru", "RU");
    private static String isoPattern = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * These formatters are built without a Locale, so they use the device's default locale.
     */
    private static SimpleDateFormat isoFormat = new SimpleDateFormat(isoPattern);
    private static String dateOnlyPattern = "dd-MM-yyyy";
    private static String dateTimePattern = "HH:mm dd.MM";
    private static String timeOnlyPattern = "HH:mm";
    private static SimpleDateFormat dateOnlyFormat = new SimpleDateFormat(dateOnlyPattern);
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern);
    private static SimpleDateFormat timeOnlyFormat = new SimpleDateFormat(timeOnlyPattern);

    public static GregorianCalendar currentCalendar() {
        return new GregorianCalendar();
    }

    public static GregorianCalendar fromEpochSeconds(long epochSeconds) {
        GregorianCalendar c = new GregorianCalendar();
        // Seconds become milliseconds: 1500 gives 1500000 ms.
        c.setTimeInMillis(epochSeconds * 1000L);
        return c;
    }

    public static long toEpochSeconds(GregorianCalendar cal) {
        // Integer division drops the leftover milliseconds: 1999 ms gives 1 second.
        return cal.getTimeInMillis() / 1000;
    }


}
