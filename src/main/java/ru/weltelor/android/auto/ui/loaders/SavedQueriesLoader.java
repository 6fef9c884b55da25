/*
 * Loads the query list held by the app's search history on the background thread, returning the
 * list directly rather than wrapped in a TimedResult.
 */
package ru.weltelor.android.auto.ui.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.model.objects.TempQuery;

public final class SavedQueriesLoader extends ResultLoader {

    @Override
    public Object loadInBackground() {
        return loadSavedQueries();
    }

    public SavedQueriesLoader(Context context) {
        super(context);
    }

    private static List<TempQuery> loadSavedQueries() {
        try {
            return App.getSearchHistory().getQueries();
        } catch (JSONException e) {
            // Unparsable stored history yields an empty list rather than an error.
            return new ArrayList<TempQuery>();
        }
    }
}
