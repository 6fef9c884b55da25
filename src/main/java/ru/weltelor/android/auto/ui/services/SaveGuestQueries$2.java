package ru.weltelor.android.auto.ui.services;

import ru.weltelor.android.auto.model.objects.TempQuery;

import rx.b.e;
import rx.b_2;

/**
 * Maps each TempQuery to a deferred wrapper around a save callable, so nothing is sent until it is
 * subscribed.
 */
final class SaveGuestQueries$2
        implements e {
    final SaveGuestQueries queries;

    SaveGuestQueries$2(SaveGuestQueries queries) {
        this.queries = queries;
    }

    @Override
    public final Object a(Object object) {
        TempQuery query = (TempQuery) object;
        return b_2.a(new SaveGuestQueries$2$1(this, query));
    }
}
