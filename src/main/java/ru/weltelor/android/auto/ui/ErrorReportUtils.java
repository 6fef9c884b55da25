/*
 * Logs analytics events when an update or request comes back incomplete, and when a shown field or
 * a config map is empty. The reportError overloads and reportResponseError boil their input down
 * to the observable's class name, two null flags and an optional error text, and sendReport
 * decides from these whether to log. The reportEmpty helpers all route through reportEmptyValue,
 * which uses a NullChecker to decide what counts as empty.
 */
package ru.weltelor.android.auto.ui;

import android.text.TextUtils;

import java.util.Map;
import java.util.Observable;

import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.model.objects.ColorItem;
import ru.weltelor.android.utils.library.analytics.Analytics;
import ru.weltelor.android.utils.library.analytics.AnalyticsEvent;
import ru.weltelor.android.utils.library.update.UpdateResult;
import ru.weltelor.android.utils.library.update.UpdateState;

public final class ErrorReportUtils {
    public static void reportError(String tag, Observable data, UpdateResult result) {
        // A null result is reported as missing data and also skips the error-code check below.
        boolean resultIsEmpty = result == null;
        String dataString = (data == null) ? "" : data.getClass().toString();
        String errorMessage = "";
        // Codes 0 and -1 both count as no error; for example, code 404 becomes the text "Error
        // code 404".
        if (!resultIsEmpty && result.errorCode != 0 && result.errorCode != -1) {
            errorMessage = formatErrorCode(result.errorCode, "");
        }
        // The selected-data flag is always false here, because UpdateResult carries no response to
        // check.
        sendReport(tag, dataString, resultIsEmpty, false, errorMessage);
    }

    public static void reportError(String tag, Observable data, UpdateState result) {
        boolean resultIsEmpty = result == null;
        String dataString = (data == null) ? "" : data.getClass().toString();
        String errorMessage = "";
        if (!resultIsEmpty && result.errorCode != 0 && result.errorCode != -1) {
            errorMessage = formatErrorCode(result.errorCode, "");
        }
        // The selected-data flag is always false here, as in the UpdateResult overload.
        sendReport(tag, dataString, resultIsEmpty, false, errorMessage);
    }

    public static void reportResponseError(String tag, RequestExecutor.ResultObservable data) {
        boolean resultIsEmpty = data == null || data.result == null;
        // A missing result sets both flags, so the event reports data and selected data as null
        // together.
        boolean dataIsEmpty = resultIsEmpty || data.result.response == null;
        // A non-null data gives text such as "class ..." from Class.toString; a null data leaves
        // the text empty, and sendReport reads that as a missing observable.
        String dataString = (data == null) ? "" : data.getClass().toString();
        String errorMessage = "";
        if (!resultIsEmpty && data.result.errorCode != 0 && data.result.errorCode != -1) {
            errorMessage = formatErrorCode(data.result.errorCode, data.result.message);
        }
        sendReport(tag, dataString, resultIsEmpty, dataIsEmpty, errorMessage);
    }

    private static String formatErrorCode(long code, String message) {
        // For example, code 5 with message "timeout" gives: Error code 5 and message "timeout"; a
        // null or empty message drops the second part.
        return String.format("Error code %s", new Object[]{String.valueOf(code)}) + (TextUtils.isEmpty(message) ? "" : String.format(" and message \"%s\"", new Object[]{message}));
    }

    // Sends the report only when something is missing or an error code was set
    private static void sendReport(String tag, String advObservableName, boolean isResultNull, boolean isResultDataNull, String errorMessage) {
        boolean isNameEmpty = TextUtils.isEmpty(advObservableName);
        boolean isErrorEmpty = TextUtils.isEmpty(errorMessage);
        // For example, a non-null observable with a result and error code 0 logs nothing, while
        // the same call with code 500 logs an event carrying the error text.
        if (isNameEmpty || isResultNull || isResultDataNull || !isErrorEmpty) {
            AnalyticsEvent event = new AnalyticsEvent("Update Info v4").put("Tag", tag).put("Observable is null", String.valueOf(isNameEmpty)).put("Data is null", String.valueOf(isResultNull)).put("Selected data is null", String.valueOf(isResultDataNull));
            if (!isNameEmpty) {
                event.put("Observable name", advObservableName);
            }
            if (!isErrorEmpty) {
                event.put("Error text", errorMessage);
            }
            Analytics.getInstance().logEvent(event);
        }
    }

    public static <T> void reportEmptyValue(String field, String extraKey, T v, NullChecker<T> checker, long advId, String key) {
        // Logs only when key is empty or differs from extraKey, and at the same time the value is
        // empty by the checker or extraKey is empty. For example, key null, extraKey "color" and a
        // null value log with key "color", while key "color" with extraKey "color" never logs.
        if ((TextUtils.isEmpty(key) || !key.equals(extraKey)) && (checker.isNull(v) || TextUtils.isEmpty(extraKey))) {
            Analytics.getInstance().logEvent(new AnalyticsEvent("Empty value info").put("advId", Long.valueOf(advId)).put("field", field).put("key", TextUtils.isEmpty(extraKey) ? "empty" : extraKey));
        }
    }

    public static void reportEmptyString(String field, String extraKey, String value, long advId) {
        reportEmptyString(field, extraKey, value, advId, null);
    }

    public static void reportEmptyString(String field, String extraKey, String value, long advId, String key) {
        reportEmptyValue(field, extraKey, value, new NonEmptyStringChecker(), advId, key);
    }

    public static void reportEmptyItem(String field, String extraKey, ColorItem value, long advId, String key) {
        // The plain NullChecker treats only null as empty, so any non-null ColorItem passes.
        reportEmptyValue(field, extraKey, value, new NullChecker(), advId, key);
    }

    public static void reportEmptyMap(String field, Map map) {
        // A null map and an empty map are both logged, with the state text telling them apart.
        if (map == null || map.isEmpty()) {
            Analytics.getInstance().logEvent(new AnalyticsEvent("Config info").put("field", field).put("state", map == null ? "map is null" : "map is empty"));
        }
    }

    /**
     * The base checker treats only null as empty; subclasses can widen that by overriding isNull.
     */
    public static class NullChecker<T> {
        public boolean isNull(T v) {
            return v == null;
        }
    }

    // Treats an empty string the same as null
    public static final class NonEmptyStringChecker extends NullChecker<String> {
        @Override
        public final boolean isNull(String value) {
            return super.isNull(value) || value.length() == 0;
        }
    }
}
