/*
 * Builds display strings for listings and search queries. It formats dates in Russian with month
 * names taken from resources, and produces relative day labels, rubric titles, numeric ranges,
 * joined option titles, sort captions and highlighted matches. All methods share one
 * SimpleDateFormat, one locale number format and a separator string set up in the constructor.
 * Titles are looked up through the CatalogDictionary held in query.
 */
package ru.weltelor.android.auto.app.format;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.CatalogDictionary;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.utils.library.DateUtils;

public final class TextFormatter {

    private SimpleDateFormat dateFormat;
    private NumberFormat numberFormat;
    public CatalogDictionary query;
    private String separator;
    public Context context;

    public TextFormatter(Context context, CatalogDictionary query) {

        this.context = context;
        this.query = query;

        // Date formatting
        DateFormatSymbols symbols = new DateFormatSymbols(DateUtils.RU_LOCALE);
        // Replacing the month names makes month-name patterns print the resource names instead of
        // the locale defaults.
        symbols.setMonths(context.getResources().getStringArray(R.array.russian_months));
        dateFormat = new SimpleDateFormat(context.getString(R.string.format_date_default), DateUtils.RU_LOCALE);
        dateFormat.setDateFormatSymbols(symbols);

        // Number formatting
        numberFormat = DecimalFormat.getInstance(DateUtils.RU_LOCALE);

        // Constants
        separator = context.getString(R.string.t_query_separator);

    }

    public final String formatDate(int pattern, GregorianCalendar date) {
        // The pattern stays applied to the shared formatter, so every caller passes its own
        // resource id rather than relying on the previous one.
        dateFormat.applyPattern(context.getString(pattern));
        return dateFormat.format(date.getTime());
    }

    public final String formatRelativeDate(GregorianCalendar date) {
        int DAY_IN_SECONDS = 86400; // No leap seconds

        GregorianCalendar currentDate = DateUtils.currentCalendar();
        GregorianCalendar currentDay = new GregorianCalendar(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        GregorianCalendar someDay = new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        // Difference from now in whole seconds; a positive value means the date lies ahead.
        int diff = Math.round((date.getTimeInMillis() - currentDate.getTimeInMillis()) / 1000);

        // Dates more than 30 days ahead go straight to the full date with time; for example, 31
        // days ahead gives a diff of 2,678,400 against the 2,592,000 limit.
        if (diff > 0 && diff > DAY_IN_SECONDS * 30) { // Max diff - 30 days
            return formatDate(R.string.format_date_with_time, date);
        }
        else if (diff > 0) { // Future
            if (someDay.equals(currentDay)) {
                return context.getResources().getString(R.string.sd_today, formatDate(R.string.format_date_simple, date));
            } else if (someDay.getTimeInMillis() == currentDay.getTimeInMillis() + DAY_IN_SECONDS * 1000) {
                return context.getResources().getString(R.string.sd_tomorrow, formatDate(R.string.format_date_simple, date));
            } else {
                return formatDate(R.string.format_date_with_time, date);
            }
        } else { // Past
            // A diff of zero also lands here, so a time equal to now is labelled today.
            if (someDay.equals(currentDay)) {
                return context.getResources().getString(R.string.sd_today, formatDate(R.string.format_date_simple, date));
            } else if (someDay.getTimeInMillis() == currentDay.getTimeInMillis() - DAY_IN_SECONDS * 1000) {
                return context.getResources().getString(R.string.sd_yesterday, formatDate(R.string.format_date_simple, date));
            } else {
                return formatDate(R.string.format_date_with_time, date);
            }
        }
    }

    public final String formatRubric(RubricParams params, String gearsMark, String gearsModel) {

        StringBuilder sb = new StringBuilder();
        // For the gears rubric this prefix makes the builder non-empty, so the subrubric-title
        // fallback below is never used for it.
        if (params.rubric.equals("gears")) sb.append("Автозапчасти ");

        if (!TextUtils.isEmpty(gearsMark)) sb.append(gearsMark);
        if (!TextUtils.isEmpty(gearsModel)) sb.append(" ").append(gearsModel);

        // The dictionary's subrubric title is returned only when no prefix, mark or model added
        // text.
        if (sb.length() == 0) return query.getSubrubricTitle(params.rubric, params.subrubric);
        else return sb.toString();
    }

    public final String separatorFor(StringBuilder sb) {
        // Lets callers put a separator before each new part without one appearing at the very
        // start.
        return sb.length() > 0 ? separator : "";
    }

    public static boolean isTrue(JSONObject object, String string) {
        // True for a JSON true or for a value that optLong reads as 1; a missing key fails both
        // checks.
        if (object.optBoolean(string) || object.optLong(string) == 1L) return true;
        return false;
    }

    public final String formatRange(int fromResId, int toResId, String key, JSONObject options) {
        StringBuilder sb = new StringBuilder();
        String from = context.getString(fromResId);
        String to = toResId == 0 ? "" : context.getString(toResId);
        sb.append(from);
        JSONObject range = options.optJSONObject(key);
        // Example: min 100 and max 500 with labels X and Y give "X от 100 до 500 Y". An absent
        // bound is left out, and a toResId of 0 drops the trailing label.
        if (range.has("min")) sb.append(" от ").append(range.optString("min"));
        if (range.has("max")) sb.append(" до ").append(range.optString("max"));
        if (to.length() > 0) sb.append(" ").append(to);
        return sb.toString();
    }

    public final String joinFormatted(JSONArray array, String assetsDirectory, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            // Items are joined with the configured separator, and delimiter is only handed on to
            // getStatusTitle; an empty array yields an empty string.
            if (i > 0) sb.append(separator);
            String item = array.optString(i);
            sb.append(query.getStatusTitle(item, assetsDirectory, delimiter));
        }
        return sb.toString();
    }

    public final String joinIds(JSONArray array) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (i > 0) sb.append(separator);
            // optLong yields 0 for an item that is not a number, and that 0 is still described.
            long item = array.optLong(i);
            sb.append(query.describeOptions(item));
        }
        return sb.toString();
    }

    public final String formatSortTitle(String field, boolean asc) {
        // A field other than Price, DateUpdate or Year leaves the sort type empty but still
        // produces a title.
        String sortType = field.equals("Price") ? context.getString(R.string.t_query_sort_by_price) :
                field.equals("DateUpdate") ? context.getString(R.string.t_query_sort_by_date) :
                field.equals("Year") ? context.getString(R.string.t_query_sort_by_year) : "";
        String sortDirection = asc ? context.getString(R.string.t_query_sort_asc) : context.getString(R.string.t_query_sort_desc);
        return context.getString(R.string.t_query_sort_title, sortType, sortDirection);
    }

    public static Spannable highlight(String string, String query, int color) {
        Spannable spannable = new SpannableString(string);
        if (!TextUtils.isEmpty(query)) {
            // Matching ignores case and marks only the first occurrence; a null or empty query
            // returns the text unstyled.
            int queryIndex = string.toLowerCase().indexOf(query.toLowerCase());
            if (queryIndex != -1) {
                BackgroundColorSpan span = new BackgroundColorSpan(color);
                spannable.setSpan(span, queryIndex, queryIndex + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    public final String formatNumber(long id) {
        // Groups digits according to the Russian locale's number format.
        return numberFormat.format(id);
    }
}
