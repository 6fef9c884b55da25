package ru.weltelor.android.auto.app.search;

import java.util.List;

import org.json.JSONException;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.NullCallable;

//запрос на очистку данных из истории по списку индексов
public final class SearchController$3 extends NullCallable
{
    final SearchController controller;
    final List indexes;

    /**
     * The list is kept by reference. Later changes to it are seen when call() runs.
     */
    public SearchController$3(SearchController searchcontroller, List list)
    {
        super();
        controller = searchcontroller;
        indexes = list;
    }

    @Override
    public final Object call()
        throws JSONException
    {
        // Indexes are in the newest-first order given by getQueries, not storage order.
        App.getSearchHistory().removeQueries(indexes);
        return null;
    }
}
