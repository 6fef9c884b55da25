/*
 * Fetches the server's prepared photo gallery for one advert before it is edited. The rubric
 * parameters become a Params set, the advert id is added as "AdvID", and a "Photos_PrepareEdit"
 * request is sent through the repository's api client.
 */
package ru.weltelor.android.auto.app.photos;

import ru.weltelor.android.auto.api.auto.AutoDictionaryApi;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.api.auto.request.ApiRequest;
import ru.weltelor.android.auto.api.auto.response.ResponsePreparePhotos;
import ru.weltelor.android.auto.app.TaggedCallable;

public final class PhotoPrepareCallable implements TaggedCallable {
    final PhotoRepository repository;

    final RubricParams rubricParams;
    final long advId;

    public PhotoPrepareCallable(PhotoRepository repository, RubricParams rubricParams, long advId) {
        this.repository = repository;
        this.rubricParams = rubricParams;
        this.advId = advId;
    }

    @Override
    public Object call() throws Exception {
        AutoDictionaryApi api = repository.api;
        Params params = rubricParams.toParams();
        params.addLongParam("AdvID", advId);
        ApiRequest request = new ApiRequest("Photos_PrepareEdit", params, ResponsePreparePhotos.class,
                "Auto_Photos_PrepareEdit");
        // Only the preparedPhotos field is returned; the rest of ResponsePreparePhotos is
        // discarded.
        return api.getClient().execute(request, ResponsePreparePhotos.class).preparedPhotos;
    }

    @Override
    public Object getTag() {
        // Same string as the request's last constructor argument.
        return "Auto_Photos_PrepareEdit";
    }
}
