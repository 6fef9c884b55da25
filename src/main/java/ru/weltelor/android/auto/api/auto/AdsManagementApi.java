/*
 * Wraps the ad-management calls for the user's own account. Each method turns the caller's
 * parameter object into a Params set, adds any IDs or extra values, and wraps it in an ApiRequest
 * with an operation name, a response class and a second string key. It runs the request through
 * the executor inherited from BaseApi and returns one field of the typed response. The methods
 * share only that executor and need no call order.
 */
package ru.weltelor.android.auto.api.auto;

import java.util.List;

import ru.weltelor.android.auto.api.auto.param.BaseParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.api.auto.request.ApiRequest;
import ru.weltelor.android.auto.api.auto.response.ResponseDeleted;
import ru.weltelor.android.auto.api.auto.response.ResponseFavoritesCount;
import ru.weltelor.android.auto.api.auto.response.ResponseMyStat;
import ru.weltelor.android.auto.api.auto.response.ResponseProfileData;
import ru.weltelor.android.auto.api.auto.response.ResponseProlongAdvertisements;
import ru.weltelor.android.auto.model.objects.MyStatus;
import ru.weltelor.android.auto.model.objects.ProfileData;
import ru.weltelor.android.auto.model.objects.Span;
import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.BaseApi;

public final class AdsManagementApi extends BaseApi {
    public AdsManagementApi(ApiExecutor executor) {
        super(executor);
    }

    public final ProfileData getProfile(BaseParams baseParams) throws Exception {
        // Sends only the base parameters, with no extra IDs, and unwraps the profileData field of
        // the response.
        ApiRequest request = new ApiRequest("My_Profile", baseParams.toParams(), ResponseProfileData.class, "Auto_My_Profile");
        return getExecutor().execute(request, ResponseProfileData.class).profileData;
    }

    public final MyStatus getStat(BaseParams baseParams) throws Exception {
        ApiRequest request = new ApiRequest("MyStat", baseParams.toParams(), ResponseMyStat.class, "Auto_My_Stat");
        return getExecutor().execute(request, ResponseMyStat.class).myStatus;
    }

    /**
     * The IDs go out as one list parameter named "AdvIDs"; the result is the favoritesCount field
     * of the response, not a count of removed items.
     */
    public final long removeFavorites(RubricParams rubricParams, List<Long> list) throws Exception {
        Params params = rubricParams.toParams();
        params.addListParams("AdvIDs", list);
        ApiRequest request = new ApiRequest("Favorites_Remove", params, ResponseFavoritesCount.class, "Auto_Favs_Remove");
        return getExecutor().execute(request, ResponseFavoritesCount.class).favoritesCount;
    }

    /**
     * Uses the same "AdvIDs" list as removeFavorites, but returns the deleted field of
     * ResponseDeleted.
     */
    public final long deleteAds(RubricParams rubricParams, List<Long> list) throws Exception {
        Params params = rubricParams.toParams();
        params.addListParams("AdvIDs", list);
        ApiRequest request = new ApiRequest("My_Delete", params, ResponseDeleted.class, "Auto_My_Delete");
        return getExecutor().execute(request, ResponseDeleted.class).deleted;
    }

    /**
     * Adds the period as a long "Period" parameter after the ID list and returns the Span from the
     * prolongAdvertisements field.
     */
    public final Span prolongAds(RubricParams rubricParams, List<Long> advIds, long period) throws Exception {
        Params params = rubricParams.toParams();
        params.addListParams("AdvIDs", advIds);
        params.addLongParam("Period", period);
        ApiRequest request = new ApiRequest("My_Prolong", params, ResponseProlongAdvertisements.class, "Auto_My_Prolong");
        return getExecutor().execute(request, ResponseProlongAdvertisements.class).prolongAdvertisements;
    }
}
