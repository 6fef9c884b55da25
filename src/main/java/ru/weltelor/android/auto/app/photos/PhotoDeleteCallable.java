/*
 * Asks the server to delete one photo. call() builds the app's base parameters, adds the photo's
 * uuid and key, and sends a "Photos_Delete" request through the client of the repository's api.
 * The SimpleResponse is dropped, so the caller gets null on success and learns of failure only
 * through an exception from execute.
 */
package ru.weltelor.android.auto.app.photos;

import ru.weltelor.android.auto.api.auto.AutoDictionaryApi;
import ru.weltelor.android.auto.api.auto.param.BaseParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.request.ApiRequest;
import ru.weltelor.android.auto.app.TaggedCallable;
import ru.weltelor.android.utils.library.api.response.SimpleResponse;

public final class PhotoDeleteCallable implements TaggedCallable {
    final PhotoRepository repository;

    final String uuid;
    final String key;

    public PhotoDeleteCallable(PhotoRepository repository, String uuid, String key) {
        this.repository = repository;
        this.uuid = uuid;
        this.key = key;
    }

    @Override
    public Object call() throws Exception {
        AutoDictionaryApi api = repository.api;
        BaseParams baseParams = BaseParams.createFromApp();
        Params params = baseParams.toParams();
        params.addParam("uuid", uuid);
        params.addParam("key", key);
        ApiRequest request = new ApiRequest("Photos_Delete", params, SimpleResponse.class, "Auto_Photos_Delete");
        api.getClient().execute(request, SimpleResponse.class);
        return null;
    }

    @Override
    public Object getTag() {
        // The tag is the same string as the request's last constructor argument, so task and
        // request share one name.
        return "Auto_Photos_Delete";
    }
}
