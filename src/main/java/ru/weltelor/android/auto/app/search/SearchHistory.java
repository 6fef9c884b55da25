/*
 * Keeps a bounded, most-recent-last list of saved searches in SharedPreferences, one JSON string
 * per entry under keys value0, value1 and so on, with the count under queriesCount. HistoryEntry
 * converts each entry to and from JSON. addQuery and removeQueries load the whole list, change it
 * in memory and write it back through one editor that is applied at the end. getQueries hands the
 * list out newest first, and removeQueries takes its indexes in that same newest-first order.
 */
package ru.weltelor.android.auto.app.search;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.model.objects.TempQuery;
import ru.weltelor.android.utils.library.json.JsonSerializable;
import ru.weltelor.android.utils.library.storage.PreferencesStorage;

/**
 * История поисковых запросов
 */
public final class SearchHistory extends PreferencesStorage {

    private final class HistoryEntry implements JsonSerializable {
        String name;
        RubricParams rubric;
        Params filter;
        DescParams description;

        public HistoryEntry(String name, RubricParams rubric, Params filter, DescParams description) {
            this.name = name;
            this.rubric = rubric;
            this.filter = filter;
            this.description = description;
        }

        public HistoryEntry(JSONObject json) {
            readFromJson(json);
        }

        /**
         * Entries match on name, rubric and filter only. The description is ignored, so the same
         * search with different brand, model or city text counts as a repeat.
         */
        @Override
        public final boolean equals(Object obj) {
            boolean flag = true;
            if (obj == this) {
                return flag;
            }
            if (obj == null) {
                flag = false;
            } else if (obj.getClass() != getClass()) {
               flag = false;
            } else {
                HistoryEntry entry = (HistoryEntry) obj;
                if (!entry.name.equals(name)) {
                    flag = false;
                } else if (!entry.rubric.equals(rubric)) {
                    flag = false;
                } else if (!entry.filter.equals(filter)) {
                    flag = false;
                }
            }
            return flag;
        }

        /**
         * Only rubric and subrubric are saved from RubricParams, and readFromJson rebuilds it with
         * createFromRubrics, so no other rubric field survives a reload. description must be
         * non-null here because its three names are read.
         */
        public final JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("rubric", rubric.rubric);
            json.put("subrubric", rubric.subrubric);
            json.put("filter", filter.toJson());
            json.put("brand", description.brandName);
            json.put("models", description.modelsName);
            json.put("city", description.cityName);
            return json;
        }

        @Override
        public final void readFromJson(JSONObject json) {
            // The opt getters do not throw on missing keys, so the "{}" default in loadQueries
            // still yields an entry.
            name = json.optString("name");
            rubric = RubricParams.createFromRubrics(json.optString("rubric"), json.optString("subrubric"));
            filter = new Params(json.optJSONObject("filter"));
            description = new DescParams(json.optString("brand"), json.optString("models"), json.optString("city"));
        }
    }

    /**
     * Лимит сохраняемых запросов
     */
    private int limit;

    public SearchHistory(Context context, String name, int limit) {
        super(context, name, 2);
        this.limit = limit;
    }

    @Override
    protected final void onCreate() {
    }

    @Override
    protected final void onUpgrade() {
    }

    /**
     * Количество запросов
     *
     * @return количество запросов
     */
    public final int getQueriesCount() {
        // Reads the stored counter without parsing any entries; returns 0 when exists() is false.
        return exists() ? getPreferences().getInt("queriesCount", 0) : 0;
    }

    /**
     * Список запросов
     *
     * @return массив историй поисковых запросов
     * @throws JSONException
     */
    private List<HistoryEntry> loadQueries() throws JSONException {
        List<HistoryEntry> queries = new ArrayList<>();
        if (exists()) {
            SharedPreferences settings = getPreferences();
            int queriesCount = settings.getInt("queriesCount", 0);
            for (int i = 0; i < queriesCount; i++) {
                // A missing value key parses as an empty object, so the returned list always has
                // queriesCount entries.
                JSONObject entry = new JSONObject(settings.getString("value" + i, "{}"));
                queries.add(new HistoryEntry(entry));
            }
        }
        return queries;
    }

    public final List<TempQuery> getQueries() throws JSONException {
        List<HistoryEntry> entries = loadQueries();
        List<TempQuery> queriesList = new ArrayList<>();
        for (HistoryEntry entry : entries) {
            queriesList.add(new TempQuery(entry.name, entry.rubric, entry.filter, entry.description));
        }
        // Reversed so that index 0 is the most recent search; removeQueries expects indexes in
        // this order.
        Collections.reverse(queriesList);
        return queriesList;
    }

    /**
     * Добавить запрос в базу
     *
     * @param name название запроса
     * @param rubricParams выбранная рубрика
     * @param params выбранный фильтр
     * @throws JSONException
     */
    public final void addQuery(String name, RubricParams rubricParams, Params params, DescParams descParams) throws JSONException {
        if (params == null) {
            throw new IllegalArgumentException("Params can not be null");
        }
        if (rubricParams == null) {
            throw new IllegalArgumentException("Rubric can not be null");
        }
        // The version is written under v only when the storage did not exist yet. It is committed
        // by the single apply below, or not at all when the early-out skips writing.
        boolean createIfAbsent = !exists();
        SharedPreferences.Editor editor = getPreferences().edit();
        if (createIfAbsent) {
            editor.putInt("v", version);
        }
        List<HistoryEntry> savedQueries = loadQueries();
        HistoryEntry newQuery = new HistoryEntry(name, rubricParams, params, descParams);
        int queryIndex = indexOf(savedQueries, newQuery);
        // Nothing is written when the new entry equals the last, most recent one. The size check
        // is needed because on an empty list indexOf gives -1 and size - 1 is also -1, which would
        // look like a match and skip the first save.
        if (savedQueries.size() <= 0 || queryIndex != savedQueries.size() - 1) {
            if (queryIndex == -1) {
                // At exactly limit entries the oldest (index 0) is dropped and every value key is
                // rewritten, while the count stays the same. Example with limit 3 and [A,B,C]:
                // adding D gives [B,C,D] in value0..value2.
                if (savedQueries.size() == limit) {
                    savedQueries.remove(0);
                    savedQueries.add(newQuery);
                    saveQueries(editor, savedQueries);
                } else {
                    // Below the limit only the new key and the count are written, because the
                    // earlier keys already hold the right entries.
                    savedQueries.add(newQuery);
                    editor.putInt("queriesCount", savedQueries.size());
                    int lastIdx = savedQueries.size() - 1;
                    editor.putString("value" + lastIdx, savedQueries.get(lastIdx).toJson().toString());
                }
            } else {
                // A repeat is moved to the end rather than duplicated. The stored entry is the one
                // kept, so its saved description wins over descParams. Example: adding B to
                // [A,B,C] gives [A,C,B].
                HistoryEntry updatedQuery = savedQueries.get(queryIndex);
                savedQueries.remove(queryIndex);
                savedQueries.add(updatedQuery);
                saveQueries(editor, savedQueries);
            }
            editor.apply();
        }
    }

    private static int indexOf(List<HistoryEntry> savedQueries, HistoryEntry query) {
        int idx = -1;
        for (int i = 0; i < savedQueries.size(); i++) {
            // Uses HistoryEntry.equals, so the first entry with the same name, rubric and filter
            // is found.
            if (savedQueries.get(i).equals(query)) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    private static void saveQueries(SharedPreferences.Editor editor, List<HistoryEntry> newQueries) throws JSONException {
        // Writes value0 up to size-1 only. It neither sets queriesCount nor clears higher keys, so
        // a caller that shrinks the list must update the count itself.
        for (int i = 0; i < newQueries.size(); i++) {
            editor.putString("value" + i, newQueries.get(i).toJson().toString());
        }
    }

    public final void removeQueries(List<Integer> indexes) throws JSONException {
        boolean createIfAbsent = !exists();
        SharedPreferences.Editor editor = getPreferences().edit();
        if (createIfAbsent) {
            editor.putInt("v", version);
        }
        List<HistoryEntry> oldQueries = loadQueries();
        List<HistoryEntry> newQueries = new ArrayList<>();
        for (int i = 0; i < oldQueries.size(); i++) {
            // Indexes refer to the newest-first order of getQueries, so stored position i is index
            // size - i - 1. Example: stored [A,B,C] shows as [C,B,A], and removing index 0 skips i
            // = 2 and keeps [A,B]. Indexes that match no entry are ignored.
            if (!indexes.contains(oldQueries.size() - i - 1)) {
                newQueries.add(oldQueries.get(i));
            }
        }
        // Keys above the new count keep their old values, but loadQueries never reads past
        // queriesCount.
        editor.putInt("queriesCount", newQueries.size());
        saveQueries(editor, newQueries);
        editor.apply();
    }

}
