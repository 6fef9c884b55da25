/*
 * Stores a search query in the local guest store of SearchHistory rather than on the server.
 * Unless the size limit is reached, call() passes the name and the three parameter sets to that
 * store and returns null.
 */
package ru.weltelor.android.auto.app.queries;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.AutoApiException;
import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.NullCallable;

public final class AddQueryTask extends NullCallable {
    final QueryRepository repository;

    final String name;
    final RubricParams rubricParams;
    final Params params;
    final DescParams descParams;

    public AddQueryTask(QueryRepository repository, String name,
                        RubricParams rubricParams, Params params, DescParams descParams) {
        this.repository = repository;
        this.name = name;
        this.rubricParams = rubricParams;
        this.params = params;
        this.descParams = descParams;
    }

    @Override
    public Object call() throws JSONException, AutoApiException {
        // The count is checked before addQuery. With exactly 50 stored queries, the task throws
        // AutoApiException with code 1000 and adds nothing.
        if (repository.rubricPrefs.getQueriesCount() == 50) {
            throw new AutoApiException(1000L, "Max size of guest storage reached!");
        }

        repository.rubricPrefs.addQuery(name, rubricParams, params, descParams);
        return null;
    }
}
