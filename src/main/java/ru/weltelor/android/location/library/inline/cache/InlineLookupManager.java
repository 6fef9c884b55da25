/*
 * Runs inline service lookups and publishes their outcomes to observers. DetailsLookupDispatcher
 * and FullLookupDispatcher serve as request listeners. Each callback becomes one event with error
 * code 0 on success: InlineDetailsEvent on detailsNotifier, or InlineResultEvent on fullNotifier.
 * startLookup starts the full lookup by building a request around api and fullDispatcher. It runs
 * a new InlineFullLookupTask unless TaskUtils reports the previous one as still running.
 */
package ru.weltelor.android.location.library.inline.cache;

import android.annotation.TargetApi;
import android.support.annotation.NonNull;

import java.util.Observable;

import ru.weltelor.android.location.library.api.inline.InlineQueryResult;
import ru.weltelor.android.location.library.api.inline.InlineService;
import ru.weltelor.android.location.library.api.inline.InlineSubordinateResult;
import ru.weltelor.android.location.library.inline.cache.task.InlineFullLookupRequest;
import ru.weltelor.android.location.library.inline.cache.task.InlineFullLookupTask;
import ru.weltelor.android.location.library.inline.cache.task.InlineLookupRequest;
import ru.weltelor.android.location.library.inline.cache.task.InlineLookupTask;
import ru.weltelor.android.utils.library.TaskUtils;
import ru.weltelor.android.utils.library.events.ResultEvent;

@TargetApi(3)
public final class InlineLookupManager {

    public InlineService api;

    /**
     * When handed to an InlineLookupRequest, its callbacks become InlineDetailsEvent notifications
     * on detailsNotifier.
     */
    public DetailsLookupDispatcher dispatcher;
    public InlineLookupTask lookupTask;

    /**
     * Обертка для ответа сервиса на запрос данных и кода ошибки.
     */
    public final class InlineDetailsEvent extends ResultEvent {

        /**
         * Null on error. It is also null on success when the request city was empty, because
         * InlineLookupTask then makes no call.
         */
        public InlineQueryResult details;

        public InlineDetailsEvent(final InlineQueryResult details, final int errorCode) {
            super(errorCode);
            this.details = details;
        }

    }

    private final class ResultToken {}

    private ResultToken resultToken;
    public final class ResultObservable extends Observable {
        @Override
        protected void setChanged() {
            super.setChanged();
        }
    }

    public final class DetailsObservable extends Observable {
        /**
         * Declaring setChanged in this package lets the dispatchers call it. Without the flag set,
         * notifyObservers reaches no observer.
         */
        @Override
        protected void setChanged() {
            super.setChanged();
        }
    }

    /**
     * Observers receive an InlineDetailsEvent as the notification argument.
     */
    public DetailsObservable detailsNotifier;

    private ResultObservable resultNotifier;

    /**
     * Уведомляет о ответах, пришедших с Inline Service.
     */
    public final class DetailsLookupDispatcher implements InlineLookupRequest.InlineLookupListener {
        @Override
        public void onSuccess(final InlineQueryResult details) {
            dispatch(details, 0);
        }

        @Override
        public void onError(final int errorCode) {
            dispatch(null, errorCode);
        }

        /**
         * The changed flag must be set right before each notifyObservers call, because notifying
         * clears it. Skipping setChanged would silently drop the event.
         */
        private void dispatch(final InlineQueryResult details, final int errorCode) {
            detailsNotifier.setChanged();
            detailsNotifier.notifyObservers(new InlineDetailsEvent(details, errorCode));
        }
    }

    /**
     * Each notifier is created before its dispatcher can be called, since dispatch dereferences it
     * when a task completes.
     */
    public InlineLookupManager(@NonNull final InlineService api) {
        this.api = api;
        detailsNotifier = new DetailsObservable();
        dispatcher = new DetailsLookupDispatcher();
        resultNotifier = new ResultObservable();
        resultToken = new ResultToken();

        fullNotifier = new FullObservable();
        fullDispatcher = new FullLookupDispatcher();
    }

    /**
     * Обертка для ответа сервиса на запрос связанных данных и кода ошибки.
     */
    public final class InlineResultEvent extends ResultEvent {

        /**
         * Null on error, and also on success when the request city was empty.
         */
        public InlineSubordinateResult result;

        public InlineResultEvent(final InlineSubordinateResult result, final int errorCode) {
            super(errorCode);
            this.result = result;
        }

    }

    public final class FullObservable extends Observable {
        @Override
        protected void setChanged() {
            super.setChanged();
        }
    }

    /**
     * Observers receive an InlineResultEvent for each full lookup that startLookup started.
     */
    public FullObservable fullNotifier;

    /**
     * Уведомляет о ответах, пришедших с сервиса.
     */
    private final class FullLookupDispatcher implements InlineFullLookupRequest.InlineFullLookupListener {
        @Override
        public void onSuccess(final InlineSubordinateResult result) {
            dispatch(result, 0);
        }

        @Override
        public void onError(final int errorCode) {
            dispatch(null, errorCode);
        }

        /**
         * The same rule as the other dispatcher applies here: setChanged first, then exactly one
         * event per callback.
         */
        private void dispatch(final InlineSubordinateResult result, final int errorCode) {
            fullNotifier.setChanged();
            fullNotifier.notifyObservers(new InlineResultEvent(result, errorCode));
        }
    }

    /**
     * Holds the last task started, so the next startLookup can check whether it is still running.
     * An AsyncTask executes only once, so every start creates a new instance.
     */
    public InlineFullLookupTask fullLookupTask;
    private FullLookupDispatcher fullDispatcher;

    /**
     * Запускает загрузку связанных данных, если она еще не выполняется.
     * @param city Наименование города.
     * @param street Наименование улицы.
     * @param house Номер дома.
     * @return true, если загрузка запущена.
     */
    public boolean startLookup(final String city, final String street, final String house, final long timeout, final boolean useCache) {

        // While a task runs, the call starts nothing and returns false, and its city, street and
        // house are dropped rather than queued. useCache becomes the request's force flag, which
        // the task forwards as forceRefresh. timeout is passed through unchanged.
        boolean started = false;

        if (!TaskUtils.isRunning(fullLookupTask)) {

            fullLookupTask = new InlineFullLookupTask();
            fullLookupTask.execute(new InlineFullLookupRequest(api, fullDispatcher, city, street, house, timeout, useCache));

            started = true;
        }

        return started;
    }

}
