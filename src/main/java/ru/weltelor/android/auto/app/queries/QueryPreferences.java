/*
 * Keeps per-query new-advert counters in SharedPreferences, using three long keys per query id:
 * "lastDate", "dateUpdate" and "countNew" followed by the id, so query 42 uses "countNew42".
 * Methods read and edit the preferences directly, which is why load and save do nothing. Each
 * writing method that checks initOrRead() adds the "v" version key in the same edit when that
 * check returns false. Migration from a version below 2 keeps only entries whose values parse as
 * non-negative longs and rewrites them as longs.
 */
package ru.weltelor.android.auto.app.queries;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.weltelor.android.utils.library.DateUtils;
import ru.weltelor.android.utils.library.prefs.VersionedPreferences;

public final class QueryPreferences extends VersionedPreferences {
    /**
     * Minimum age in seconds, compared against epoch seconds, before a count is fetched again from
     * the server.
     */
    final static long PERIOD = 300;

    public QueryPreferences(Context context, String name) {
        super(context, name, 2, true);
        getPreferences().edit().putInt("v", version).apply();
    }

    public long getCountNew(long queryId) {
        // Yields 0 both when initOrRead() returns false and when the query has no stored count.
        return initOrRead() ? getPreferences().getLong("countNew" + queryId, 0) : 0;
    }

    public boolean isUpdateNeeded(long queryId) {
        if (initOrRead()) {
            long lastUpdate = getPreferences().getLong("dateUpdate" + queryId, 0);
            long current = DateUtils.toEpochSeconds(DateUtils.currentCalendar());
            // Because the difference is absolute, a clock set back by 300 seconds or more also
            // forces a refresh. A query with no dateUpdate reads as 0, so it refreshes at once.
            return Math.abs(lastUpdate - current) >= PERIOD;
        }
        return false;
    }

    public void resetCount(long queryId) {
        boolean notReady = !initOrRead();
        SharedPreferences.Editor editor = getPreferences().edit();
        if (notReady) {
            editor.putInt("v", version);
        }
        initCounters(editor, queryId);
        editor.apply();
    }

    private static void initCounters(SharedPreferences.Editor editor, long queryId) {
        // All three keys get the same current second, so the new-count window and the refresh
        // timer both start at the moment of the call.
        long now = DateUtils.toEpochSeconds(DateUtils.currentCalendar());
        editor.putLong("lastDate" + queryId, now);
        editor.putLong("dateUpdate" + queryId, now);
        editor.putLong("countNew" + queryId, 0);
    }

    public long getLastDate(long queryId) {
        if (!initOrRead()) return 0;
        SharedPreferences preferences = getPreferences();
        // A query with no lastDate gets the current time stored here, so later calls return that
        // same fixed date instead of a moving one.
        if (!preferences.contains("lastDate" + queryId)) {
            boolean notReady = !initOrRead();
            SharedPreferences.Editor editor = getPreferences().edit();
            if (notReady) {
                editor.putInt("v", version);
            }
            editor.putLong("lastDate" + queryId, DateUtils.toEpochSeconds(DateUtils.currentCalendar()));
            editor.apply();
        }
        return preferences.getLong("lastDate" + queryId, DateUtils.toEpochSeconds(DateUtils.currentCalendar()));
    }

    public void saveCount(long queryId, long newCount, long updateTime) {
        boolean notReady = !initOrRead();
        SharedPreferences.Editor editor = getPreferences().edit();
        if (notReady) {
            editor.putInt("v", version);
        }
        editor.putLong("dateUpdate" + queryId, updateTime);
        editor.putLong("countNew" + queryId, newCount);
        editor.apply();
    }

    public void removeQuery(long queryId) {
        // Does nothing when initOrRead() returns false.
        if (initOrRead()) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.remove("lastDate" + queryId);
            editor.remove("countNew" + queryId);
            editor.remove("dateUpdate" + queryId);
            editor.apply();
        }
    }

    public void initQueries(Collection<Long> queryIds) {
        boolean notReady = !initOrRead();
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = getPreferences().edit();
        if (notReady) {
            editor.putInt("v", version);
        }
        for (long queryId : queryIds) {
            // Queries that already have a dateUpdate key keep their counters. Only new ids get
            // initialised, and all of them go out in one apply.
            if (!preferences.contains("dateUpdate" + queryId)) {
                initCounters(editor, queryId);
            }
        }
        editor.apply();
    }

    @Override
    protected void load() {
        // do-nothing
    }

    @Override
    protected void save() {
        // do-nothing
    }

    @Override
    protected VersionedPreferences.Migration createUpgradeHelper(int version) {
        return new LegacyCountMigration(version);
    }

    private final class LegacyCountMigration extends VersionedPreferences.Migration {
        Map<String, Long> legacyCounts;

        public LegacyCountMigration(int version) {
            super(version);
        }

        @Override
        public void loadLegacy(SharedPreferences preferences) {
            // Example: entries {"v": 1, "12": "7", "13": "abc", "14": -3} leave legacyCounts as
            // {"12": 7}. "v" is removed first, and unparsable or negative values are skipped.
            if (fromVersion < 2) {
                Map<String, ?> all = getPreferences().getAll();
                all.remove("v");
                legacyCounts = new HashMap<>();
                for (Map.Entry entry : all.entrySet()) {
                    long count = -1;
                    try {
                        count = Long.parseLong(entry.getValue().toString());
                    } catch (NumberFormatException e) {
                        // do-nothing
                    }
                    if (count >= 0) {
                        legacyCounts.put((String) entry.getKey(), count);
                    }
                }
            }
        }

        @Override
        public void saveLegacy(SharedPreferences preferences) {
            // Nothing is written when the migration starts from version 2 or later, or when no
            // counts survived loading.
            if (fromVersion < 2 && legacyCounts != null && legacyCounts.size() != 0) {
                SharedPreferences.Editor editor = getPreferences().edit();
                for (Map.Entry<String, Long> entry : legacyCounts.entrySet()) {
                    editor.putLong(entry.getKey(), entry.getValue());
                }
                editor.apply();
            }
        }
    }
}
