/*
 * Runs tagged calls as background RequestTasks and publishes each outcome to a shared observable
 * as a TimedResult. start first drops tasks that are no longer running, then launches a new task.
 * That task's TaskCallback casts the raw result and parameter to the configured classes before
 * setting them on the observable. cancelAll stops running tasks and passes each one's tag to the
 * listener, and hasRunning lets subclasses refuse new work while a task is still in flight.
 */
package ru.weltelor.android.auto.app;

import java.util.ArrayList;
import java.util.Observable;

public class RequestExecutor<P,R> {

    public static abstract class ResultObservable<P,R> extends Observable {

        public TimedResult<P,R> result;

        /**
         * Observers are notified on the calling thread and see result already set; setChanged must
         * come first or notifyObservers does nothing.
         */
        public final void setResult(TimedResult<P,R> result) {
            this.result = result;
            setChanged();
            notifyObservers();
        }

        @Override
        protected void setChanged() {
            super.setChanged();
        }
    }

    public final ResultObservable<P,R> observable;
    Class<R> responseClass;
    Class<P> paramsClass;
    public ResultListener listener;
    /**
     * Finished entries are removed only when the next call starts, not when they complete.
     */
    protected ArrayList<RequestTask> tasks;

    public interface ResultListener {
        void onResult(Object tag);
    }

    public RequestExecutor(ResultObservable<P,R> observable, Class<R> responseClass) {
        this(observable, responseClass, null);
    }

    public RequestExecutor(ResultObservable<P,R> observable, Class<R> responseClass, Class<P> paramsClass) {
        this.observable = observable;
        this.responseClass = responseClass;
        this.paramsClass = paramsClass;
        tasks = new ArrayList<>();
    }

    public final boolean execute(TaggedCallable<R> request) {
        if (responseClass == null) throw new IllegalStateException("This method must be called after setting response class");
        return start(request, null);
    }

    public final boolean executeWithParams(TaggedCallable<R> request, P param) {
        if (responseClass == null || paramsClass == null) throw new IllegalStateException("This method must be called after setting response and params classes");
        return start(request, param);
    }

    protected boolean start(TaggedCallable<R> request, P param) {
        // The index steps back after each removal so the element shifted into slot i is checked
        // too.
        for (int i = 0; i < tasks.size(); i++) {
            if (!tasks.get(i).isRunning()) {
                tasks.remove(i);
                i--;
            }
        }
        TaskCallback taskCallback = new TaskCallback();
        RequestTask task = new RequestTask(request.getTag());
        tasks.add(task);
        task.execute(new CallableRequest(request, param, taskCallback));
        return true;
    }

    public final void cancelAll() {
        if (tasks.size() > 0) {
            for (RequestTask task : tasks) {
                if (task.isRunning()) {
                    // A cancelled AsyncTask skips onPostExecute, so no callback fires for it; this
                    // listener call is the only signal that the tagged request ended.
                    if (listener != null) listener.onResult(task.tag);
                    task.cancel(false);
                }
            }
            tasks.clear();
        }
    }

    public final boolean hasRunning() {
        for (RequestTask task : tasks) {
            if (task.isRunning()) return true;
        }
        return false;
    }

    private final class TaskCallback implements CallableRequest.RequestCallback {

        @Override
        public final void onSuccess(Object result, Object param) {
            dispatch(result, param, 0L, "");
        }

        @Override
        public final void onError(long id, String message, Object param) {
            dispatch(null, param, id, message);
        }

        private void dispatch(Object response, Object param, long id, String message) {
            P p = null;
            if (paramsClass != null) p = paramsClass.cast(param);
            // On error the response is null, and cast passes null through; a response of any other
            // type throws ClassCastException here.
            R r = responseClass.cast(response);
            synchronized (observable) {
                observable.setResult(new TimedResult<>(r, p, id, message));
            }
        }
    }

}
