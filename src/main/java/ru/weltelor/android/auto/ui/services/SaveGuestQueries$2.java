package ru.weltelor.android.auto.ui.services;

import ru.weltelor.android.auto.model.objects.TempQuery;

import rx.functions.Func1;
import rx.Observable;

/**
 * Maps each TempQuery to a deferred wrapper around a save callable, so nothing is sent until it is
 * subscribed.
 */
final class SaveGuestQueries$2
        implements Func1<Object, Observable<Object>> {
    final SaveGuestQueries queries;

    SaveGuestQueries$2(SaveGuestQueries queries) {
        this.queries = queries;
    }

    @Override
    public final Observable<Object> call(Object object) {
        TempQuery query = (TempQuery) object;
        return Observable.fromCallable(new SaveGuestQueries$2$1(this, query));
    }
}
