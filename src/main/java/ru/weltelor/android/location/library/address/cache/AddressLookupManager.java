/*
 * Turns address lookup outcomes into notifications for observers. LookupDispatcher acts as the
 * listener of an address lookup request. Each success or error it receives becomes one
 * LookupEvent, pushed through addressNotifier, where observers register. The Observable subclasses
 * override setChanged so that this protected java.util method can be called from code in this
 * package.
 */
package ru.weltelor.android.location.library.address.cache;

import android.annotation.TargetApi;
import android.support.annotation.NonNull;

import java.util.Observable;

import ru.weltelor.android.location.library.address.cache.task.AddressLookupRequest;
import ru.weltelor.android.location.library.address.cache.task.AddressLookupTask;
import ru.weltelor.android.location.library.api.address.AddressApi;
import ru.weltelor.android.location.library.model.AddressDetails;
import ru.weltelor.android.utils.library.events.ResultEvent;

/**
 * Помощник для получения данных по местоположению.
 */
@TargetApi(3)
public final class AddressLookupManager {

    public AddressApi api;

    /**
     * When passed to an AddressLookupRequest, AddressLookupTask calls this from onPostExecute, so
     * observers are notified on the UI thread and get one event per finished task.
     */
    public LookupDispatcher dispatcher;
    public AddressLookupTask lookupTask;

    /**
     * Обертка для данных по местоположению и кода ошибки, возникшей при их получении.
     */
    public final class LookupEvent extends ResultEvent {

        /**
         * Null when the event reports an error. It can also be null on success, because
         * AddressLookupTask reports success without calling the service for an empty query.
         */
        public AddressDetails result;

        public LookupEvent(final AddressDetails result, final int errorCode) {
            super(errorCode);
            this.result = result;
        }

    }

    private final class ProgressToken {}

    private ProgressToken progressToken;
    public final class AddressObservable extends Observable {
        /**
         * The override declares setChanged in this package, which lets LookupDispatcher call it on
         * addressNotifier. Without the changed flag, notifyObservers would skip every observer.
         */
        @Override
        protected void setChanged() {
            super.setChanged();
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

    private final class StatusToken {}

    private StatusToken statusToken;
    public final class ErrorObservable extends Observable {
        @Override
        protected void setChanged() {
            super.setChanged();
        }
    }

    private final class ErrorToken {}

    private ErrorToken errorToken;
    public final class StatusObservable extends Observable {
        @Override
        protected void setChanged() {
            super.setChanged();
        }
    }

    public final class ProgressObservable extends Observable {
        @Override
        protected void setChanged() {
            super.setChanged();
        }
    }

    /**
     * Observers registered here receive a LookupEvent as the notification argument for every
     * callback that reaches dispatcher.
     */
    public AddressObservable addressNotifier;

    private ProgressObservable progressNotifier;

    private ResultObservable resultNotifier;

    private ErrorObservable errorNotifier;

    private StatusObservable statusNotifier;

    /**
     * Уведомляет о событиях по получению местоположения.
     */
    public final class LookupDispatcher implements AddressLookupRequest.AddressLookupListener {
        @Override
        public void onSuccess(final AddressDetails result) {
            dispatch(result, 0);
        }

        @Override
        public void onError(final int errorCode) {
            dispatch(null, errorCode);
        }

        /**
         * setChanged must come first, because notifyObservers only calls observers while the flag
         * is set and then clears it, so each callback sends exactly one event. For example,
         * onError(2) yields an event with a null result and code 2, while onSuccess yields code 0.
         */
        private void dispatch(final AddressDetails result, final int errorCode) {
            addressNotifier.setChanged();
            addressNotifier.notifyObservers(new LookupEvent(result, errorCode));
        }
    }

    /**
     * addressNotifier must exist before any callback reaches dispatch, which dereferences it
     * without a null check.
     */
    public AddressLookupManager(@NonNull final AddressApi api) {
        this.api = api;
        addressNotifier = new AddressObservable();
        dispatcher = new LookupDispatcher();
        progressNotifier = new ProgressObservable();
        progressToken = new ProgressToken();
        statusNotifier = new StatusObservable();
        statusToken = new StatusToken();
        resultNotifier = new ResultObservable();
        resultToken = new ResultToken();
        errorNotifier = new ErrorObservable();
        errorToken = new ErrorToken();
    }

}
