/*
 * Holds the photo api and three request executors. Each executor wraps its own empty loader
 * subtype, and all three share one ResultForwarder built from that api as their listener. The
 * photo callables in this package read the package-private api field, so the repository must exist
 * before any of them runs.
 */
package ru.weltelor.android.auto.app.photos;

import ru.weltelor.android.auto.api.auto.AutoDictionaryApi;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.ResultForwarder;
import ru.weltelor.android.auto.app.SingleRequestExecutor;
import ru.weltelor.android.auto.model.objects.ImageGallery;
import ru.weltelor.android.auto.model.objects.ImageLink;

public final class PhotoRepository {

    AutoDictionaryApi api;
    public RequestExecutor<String, ImageLink> photoLoader;
    public RequestExecutor<Void, Void> deleteLoader;
    public RequestExecutor<Void, ImageGallery> prepareLoader;

    public PhotoRepository(AutoDictionaryApi api) {
        this.api = api;
        ResultForwarder forwarder = new ResultForwarder(api);

        photoLoader  = new RequestExecutor<>(new PhotoLoader(), ImageLink.class, String.class);
        photoLoader.listener = forwarder;

        deleteLoader = new RequestExecutor<>(new PhotoDeleteLoader(), Void.class);
        deleteLoader.listener = forwarder;

        // Unlike the other two, prepareLoader is a SingleRequestExecutor, though the field is
        // declared with its RequestExecutor base type.
        prepareLoader = new SingleRequestExecutor<>(new PhotoListLoader(), ImageGallery.class, false);
        prepareLoader.listener = forwarder;
    }

    public final class PhotoLoader extends RequestExecutor.ResultObservable<String, ImageLink> {
    }

    public final class PhotoDeleteLoader extends RequestExecutor.ResultObservable<Void, Void> {
    }

    public final class PhotoListLoader extends RequestExecutor.ResultObservable<Void, ImageGallery> {
    }

}
