/*
 * Runs as a started service that saves a list of guest search queries passed in its start intent
 * and shows progress in a notification. createIntent packs the list under the "queries" extra, and
 * onStartCommand reads it back and posts a notification keyed by the start id. It then builds an
 * Rx chain in which SaveQueryMapper turns each query into a SaveQueryCall that calls the api and
 * yields true or false. The chain runs the calls on the io scheduler and delivers results on the
 * main thread to a subscriber that counts them and updates the notification. On completion or
 * error the subscriber posts a summary text, sends a Flag on RxBus telling whether any query was
 * saved, and stops this start request.
 */
package ru.weltelor.android.auto.ui.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.SearchQueriesApi;
import ru.weltelor.android.auto.api.auto.bus.Flag;
import ru.weltelor.android.auto.api.auto.bus.RxBus;
import ru.weltelor.android.auto.model.objects.TempQuery;
import ru.weltelor.android.auto.r74.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observable;
import rx.internal.operators.OperatorObserveOn;
import rx.internal.operators.OperatorSubscribeOn;
import rx.internal.util.RxRingBuffer;
import rx.Scheduler;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class SaveGuestQueries extends Service {
    private NotificationManagerCompat notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    SearchQueriesApi api;

    /**
     * The list goes in as a Serializable extra under "queries" and is read back in onStartCommand
     * with getParcelableArrayListExtra, so the key must match in both places.
     */
    public static Intent createIntent(Context context, ArrayList<TempQuery> queries) {
        Intent intent;
        (intent = new Intent(context, SaveGuestQueries.class)).putExtra("queries", queries);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager, builder and api are created once per service instance and shared by every
        // start request, so concurrent runs reuse the same builder.
        this.notificationManager = NotificationManagerCompat.from(this);
        this.notificationBuilder = new NotificationCompat.Builder(this);
        this.api = new SearchQueriesApi(App.getApiExecutor());
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final ArrayList<TempQuery> queries = intent.getParcelableArrayListExtra("queries");
        final Resources resources = this.getResources();
        // Gives the notification a content intent built from an empty Intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, new Intent(), 0);
        this.notificationBuilder.setContentTitle(resources.getString(R.string.save_guest_queries_notif_title)).setContentText(resources.getString(R.string.save_guest_queries_notif_progress)).setSmallIcon(R.drawable.ic_content_copy_white_18dp).setProgress(100, 0, false).setContentIntent(contentIntent);
        // The start id is used as the notification id, so each start request updates its own
        // notification, starting at 0 of 100.
        this.notificationManager.notify(startId, this.notificationBuilder.build());
        Observable<Object> source = Observable.from(queries);
        SaveQueryMapper saveQuery = new SaveQueryMapper(this);
        // each query is saved on the io scheduler, progress is reported on the main thread
        Observable<Object> saved;
        // A single-value source is flat-mapped directly through the scalar shortcut. Otherwise
        // each query is mapped to an inner observable and merge subscribes to them, so every
        // SaveQueryCall runs when merge subscribes to it.
        if (source.getClass() == rx.internal.util.ScalarSynchronousObservable.class) {
            saved = ((rx.internal.util.ScalarSynchronousObservable<Object>) source).scalarFlatMap(saveQuery);
        } else {
            saved = Observable.merge(source.map(saveQuery));
        }
        Scheduler ioScheduler = Schedulers.io();
        Observable<Object> subscribed;
        // subscribeOn moves the subscription, and so the blocking api calls, onto the io
        // scheduler; the scalar case uses its own scheduling shortcut.
        if (saved instanceof rx.internal.util.ScalarSynchronousObservable) {
            subscribed = ((rx.internal.util.ScalarSynchronousObservable<Object>) saved).scalarScheduleOn(ioScheduler);
        } else {
            subscribed = Observable.create(new OperatorSubscribeOn<Object>(saved, ioScheduler));
        }
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        // observeOn hands results to the main thread with a buffer of RxRingBuffer.SIZE, so the
        // notification is updated from one thread.
        Observable<Object> observed = subscribed instanceof rx.internal.util.ScalarSynchronousObservable
                ? ((rx.internal.util.ScalarSynchronousObservable<Object>) subscribed).scalarScheduleOn(mainScheduler)
                : subscribed.lift(new OperatorObserveOn<Object>(mainScheduler, false, RxRingBuffer.SIZE));
        Subscriber<Object> subscriber;
        subscriber = new Subscriber<Object>() {
            // processed counts every result and successCount only the true ones; both live in this
            // subscriber and so are per start request.
            int processed = 0;
            int successCount = 0;

            @Override
            public final void onCompleted() {
                // Chooses the summary: all saved gives success, none gives failed, otherwise
                // partially. An empty list gives 0 == 0 and so reports success without any onNext
                // call.
                notificationBuilder.setContentText(resources.getString(successCount == queries.size() ? R.string.save_guest_queries_notif_success : (successCount == 0 ? R.string.save_guest_queries_notif_failed : R.string.save_guest_queries_notif_partially))).setProgress(0, 0, false).setAutoCancel(true);
                notificationManager.notify(startId, notificationBuilder.build());
                // Listeners get true when at least one query was saved.
                RxBus.getInstance().post(new Flag(successCount > 0));
                // stopSelfResult stops the service only if startId is the most recent start
                // request, so a later run that is still going keeps it alive.
                stopSelfResult(startId);
            }

            @Override
            public final void onError(Throwable error) {
                // Ends the run the same way as onCompleted, using the counts reached before the
                // error.
                notificationBuilder.setContentText(resources.getString(successCount == queries.size() ? R.string.save_guest_queries_notif_success : (successCount == 0 ? R.string.save_guest_queries_notif_failed : R.string.save_guest_queries_notif_partially))).setProgress(0, 0, false).setAutoCancel(true);
                notificationManager.notify(startId, notificationBuilder.build());
                RxBus.getInstance().post(new Flag(successCount > 0));
                stopSelfResult(startId);
            }

            @Override
            public final void onNext(Object value) {
                ++this.processed;
                if ((Boolean) value) {
                    ++this.successCount;
                }

                // Progress is the share of processed queries in percent with integer division,
                // capped at 100; with 3 queries it goes 33, 66, 100.
                notificationBuilder.setProgress(100, Math.min(100, 100 * this.processed / queries.size()), false);
                notificationManager.notify(startId, notificationBuilder.build());
            }
        };
        observed.subscribe(subscriber);
        // If the process is killed, the service is not restarted to redo this list.
        return START_NOT_STICKY;
    }

    /**
     * Maps each queued item, cast to TempQuery, to a lazy single-value observable whose work runs
     * only when subscribed.
     */
    static final class SaveQueryMapper
            implements Func1<Object, Observable<Object>> {
        final SaveGuestQueries queries;

        SaveQueryMapper(SaveGuestQueries queries) {
            this.queries = queries;
        }

        @Override
        public final Observable<Object> call(Object object) {
            TempQuery query = (TempQuery) object;
            return Observable.fromCallable(new SaveQueryCall(this, query));
        }
    }

    static final class SaveQueryCall
            implements Callable<Boolean> {
        final SaveQueryMapper mapper;
        final TempQuery query;

        SaveQueryCall(SaveQueryMapper mapper, TempQuery query) {
            this.mapper = mapper;
            this.query = query;
        }

        @Override
        public final Boolean call() {
            // Any exception from the api is turned into false, so a failed query counts as
            // processed but not successful and does not end the stream.
            try {
                mapper.queries.api.saveSearchQuery(query.rubricParams, query.params, query.getName());
            } catch (Exception e) {
                return false;
            }
            return true;
        }
    }
}
