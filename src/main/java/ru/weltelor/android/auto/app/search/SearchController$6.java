package ru.weltelor.android.auto.app.search;

import ru.weltelor.android.auto.api.auto.bus.BusException;
import ru.weltelor.android.auto.api.auto.bus.RxBus;

import rx.SingleSubscriber;

//публикация результата в шину событий
public final class SearchController$6 extends SingleSubscriber
{
    final SearchController controller;

    public SearchController$6(SearchController searchcontroller)
    {
        super();
        controller = searchcontroller;
    }

    @Override
    public final void onSuccess(Object obj)
    {
        // Posts a BusException with no cause.
        RxBus.getInstance().post(new BusException());
    }

    @Override
    public final void onError(Throwable throwable)
    {
        // Posts a BusException that carries the throwable.
        RxBus.getInstance().post(new BusException(throwable));
    }
}
