/*
 * Connects an AdsManagementApi to a set of RequestExecutor objects, one for each kind of "my ads"
 * or favorites operation, and offers methods that start those operations. The constructor builds
 * every executor with a loader observable, its result class and, where the operation takes input,
 * its parameter class. All executors share one ResultForwarder created around the api. Each public
 * action method wraps the remote call in a TaggedCallable whose tag names the operation, then
 * hands it to the matching executor together with a RubricFilter for the affected ads. The static
 * nested call classes package further requests as standalone TaggedCallables that reach the api
 * through the manager they are given.
 */
package ru.weltelor.android.auto.app.myads;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.weltelor.android.auto.api.auto.AdsManagementApi;
import ru.weltelor.android.auto.api.auto.param.BaseParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.api.auto.request.ApiRequest;
import ru.weltelor.android.auto.api.auto.request.ExtraParamsRequest;
import ru.weltelor.android.auto.api.auto.response.ResponseAdvertisementId;
import ru.weltelor.android.auto.api.auto.response.ResponseFavoritesCount;
import ru.weltelor.android.auto.api.auto.response.ResponseSaveRemark;
import ru.weltelor.android.auto.api.auto.response.ResponseSnapshotList;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.ResultForwarder;
import ru.weltelor.android.auto.app.SingleRequestExecutor;
import ru.weltelor.android.auto.app.TaggedCallable;
import ru.weltelor.android.auto.model.objects.AdvGroup;
import ru.weltelor.android.auto.model.objects.ExtendedAdvGroup;
import ru.weltelor.android.auto.model.objects.IdName;
import ru.weltelor.android.auto.model.objects.MyStatus;
import ru.weltelor.android.auto.model.objects.ProfileData;
import ru.weltelor.android.auto.model.objects.RubricFilter;
import ru.weltelor.android.auto.model.objects.Span;
import ru.weltelor.android.utils.library.api.response.SimpleResponse;

public final class MyAdsManager {
	/**
	 * Package-visible so the static nested call classes can read it as manager.api. The anonymous
	 * callables read it when they run, not when they are created, so it must be set before any
	 * task executes; the constructor sets it first.
	 */
	AdsManagementApi api;

	private RequestExecutor<Void, AdvGroup> rubricCountTask;
	private RequestExecutor<RubricParams, AdvGroup> rubricTask;

	public RequestExecutor<Void, Long> favsCountTask;
	public RequestExecutor<Void, Long> myAdsCountTask;

	public RequestExecutor<Void, MyStatus> statTask;

	public RequestExecutor<RubricFilter, Long> addFavTask;
	public RequestExecutor<RubricFilter, Long> removeFavTask;
	public RequestExecutor<RubricFilter, Long> deleteTask;
	public RequestExecutor<RubricFilter, Void> hideTask;
	public RequestExecutor<RubricFilter, Void> showTask;
	public RequestExecutor<RubricFilter, Span> prolongTask;

	public RequestExecutor<IdName, Boolean> flagTask;

	public RequestExecutor<Void, ExtendedAdvGroup> summaryTask;
	public RequestExecutor<RubricParams, ExtendedAdvGroup> rubricSummaryTask;

	public RequestExecutor<Void, ProfileData> profileTask;

	public MyAdsManager(AdsManagementApi api) {
		// The assignment inside the argument stores the api before the forwarder is built, so the
		// field and the forwarder refer to the same instance.
		ResultForwarder listener = new ResultForwarder(this.api = api);

		(this.favsCountTask = new RequestExecutor<Void, Long>(new FavsCountLoader(), Long.class)).listener = listener;
		(this.myAdsCountTask = new RequestExecutor<Void, Long>(new CountLoader(), Long.class)).listener = listener;
		(this.deleteTask = new RequestExecutor<RubricFilter, Long>(new DeleteLoader(), Long.class, RubricFilter.class)).listener = listener;
		(this.hideTask = new RequestExecutor<RubricFilter, Void>(new HideLoader(), Void.class, RubricFilter.class)).listener = listener;
		(this.showTask = new RequestExecutor<RubricFilter, Void>(new ShowLoader(), Void.class, RubricFilter.class)).listener = listener;
		(this.prolongTask = new RequestExecutor<RubricFilter, Span>(new ProlongLoader(), Span.class, RubricFilter.class)).listener = listener;
		(this.rubricCountTask = new SingleRequestExecutor<Void, AdvGroup>(new RubricCountLoader(), AdvGroup.class, true)).listener = listener;
		(this.statTask = new SingleRequestExecutor<Void, MyStatus>(new StatLoader(), MyStatus.class, false)).listener = listener;
		(this.rubricTask = new SingleRequestExecutor<RubricParams, AdvGroup>(new RubricLoader(), AdvGroup.class, RubricParams.class, true)).listener = listener;
		(this.addFavTask = new RequestExecutor<RubricFilter, Long>(new FavsAddLoader(), Long.class, RubricFilter.class)).listener = listener;
		(this.removeFavTask = new RequestExecutor<RubricFilter, Long>(new FavsRemoveLoader(), Long.class, RubricFilter.class)).listener = listener;
		(this.flagTask = new RequestExecutor<IdName, Boolean>(new FlagLoader(), Boolean.class, IdName.class)).listener = listener;

		(this.profileTask = new RequestExecutor<Void, ProfileData>(new ProfileLoader(), ProfileData.class)).listener = listener;

		(this.summaryTask = new SingleRequestExecutor<Void, ExtendedAdvGroup>(new SummaryLoader(), ExtendedAdvGroup.class, true)).listener = listener;
		(this.rubricSummaryTask = new SingleRequestExecutor<RubricParams, ExtendedAdvGroup>(new RubricSummaryLoader(), ExtendedAdvGroup.class, RubricParams.class, true)).listener = listener;
	}

	/**
	 * Deletion goes through api.deleteAds. A RubricFilter built from the same ids, rubric and
	 * label goes to the executor as its parameter value, separate from the callable. The boolean
	 * returned is whatever executeWithParams reports.
	 */
	public boolean deleteAds(final RubricParams rubricParams, final List<Long> advIds, String label)
	{
		return this.deleteTask.executeWithParams(new TaggedCallable() {
			public Object getTag()
			{
				return "Auto_My_Delete";
			}

			// Runs only when the executor invokes it, so the captured rubricParams and advIds are
			// read at that time.
			public Long call()
					throws Exception
			{
				return api.deleteAds(rubricParams, advIds);
			}
		}, new RubricFilter(advIds, rubricParams, label));
	}

	public boolean hideAds(final RubricParams rubricParams, final List<Long> advIds, String label)
	{
		return this.hideTask.executeWithParams(new TaggedCallable() {
			public Object getTag()
			{
				return "Auto_My_Hide";
			}

			public Void call()
					throws Exception
			{
				// Unlike delete and prolong, hiding builds its request here. It sends the rubric
				// params plus the id list under "AdvIDs" as "My_Hide", reusing the operation tag
				// for the request. The SimpleResponse is discarded, so the task result is always
				// null.
				AdsManagementApi managementApi = api;
				Params params = rubricParams.toParams();
				params.addListParams("AdvIDs", advIds);
				ApiRequest request = new ApiRequest("My_Hide", params, SimpleResponse.class, "Auto_My_Hide");
				managementApi.getClient().execute(request, SimpleResponse.class);
				return null;
			}
		}, new RubricFilter(advIds, rubricParams, label));
	}

	public boolean showAds(final RubricParams rubricParams, final List<Long> advIds, String label)
	{
		// Mirrors hideAds with "My_Show" and the "Auto_My_Show" tag; only the method name and tag
		// differ.
		return this.showTask.executeWithParams(new TaggedCallable() {
			public Object getTag()
			{
				return "Auto_My_Show";
			}

			public Void call()
					throws Exception
			{
				AdsManagementApi managementApi = api;
				Params params = rubricParams.toParams();
				params.addListParams("AdvIDs", advIds);
				ApiRequest request = new ApiRequest("My_Show", params, SimpleResponse.class, "Auto_My_Show");
				managementApi.getClient().execute(request, SimpleResponse.class);
				return null;
			}
		}, new RubricFilter(advIds, rubricParams, label));
	}

	public boolean prolongAds(final RubricParams rubricParams, final List<Long> advIds, final long period, String label)
	{
		return this.prolongTask.executeWithParams(new TaggedCallable() {
			public Object getTag()
			{
				return "Auto_My_Prolong";
			}

			public Span call()
					throws Exception
			{
				// The period is passed unchanged to api.prolongAds, and the returned Span becomes
				// the task result.
				return api.prolongAds(rubricParams, advIds, period);
			}
		}, new RubricFilter(advIds, rubricParams, label));
	}

	public boolean loadStat()
	{
		// Stat takes no input, so execute is used instead of executeWithParams and no RubricFilter
		// is built.
		return this.statTask.execute(new TaggedCallable() {
			public Object getTag()
			{
				return "Auto_My_Stat";
			}

			public MyStatus call()
					throws Exception
			{
				// BaseParams.createFromApp() runs inside call(), so the params reflect app state
				// when the task runs, not when loadStat was invoked.
				return api.getStat(BaseParams.createFromApp());
			}
		});
	}

	public boolean addToFavorites(final RubricParams rubricParams, final long advId, String label)
	{
		return this.addFavTask.executeWithParams(new TaggedCallable() {
			public Object getTag()
			{
				return "Auto_Favs_Add";
			}

			public Long call()
					throws Exception
			{
				AdsManagementApi managementApi = api;
				Params params = rubricParams.toParams();
				// Only one id is sent, as the long param "AdvID", whereas the other rubric
				// operations send a list under "AdvIDs".
				params.addLongParam("AdvID", advId);
				ApiRequest request = new ApiRequest("Favorites_Add", params, ResponseFavoritesCount.class, "Auto_Favs_Add");
				// The task result is the favorites count from the response, not a success flag.
				return managementApi.getClient().execute(request, ResponseFavoritesCount.class).favoritesCount;
			}
		}, new RubricFilter(new ArrayList<Long>() {
			{
				add(Long.valueOf(advId));
			}
		}, rubricParams, label));
	}

	public boolean removeFromFavorites(final RubricParams rubricParams, final List<Long> advIds, String label)
	{
		return this.removeFavTask.executeWithParams(new TaggedCallable() {
			public Object getTag()
			{
				return "Auto_Favs_Remove";
			}

			public Long call()
					throws Exception
			{
				// Removal accepts a list of ids, unlike adding, which takes one. The Long from
				// api.removeFavorites becomes the task result.
				return api.removeFavorites(rubricParams, advIds);
			}
		}, new RubricFilter(advIds, rubricParams, label));
	}

    /**
     * These empty subclasses only fix the type arguments of ResultObservable, giving each executor
     * an observable type that matches its parameter and result types. DeleteLoader and
     * FavsRemoveLoader share <RubricFilter, Long> but remain distinct classes. They are inner
     * (non-static) classes, so each instance belongs to the manager that creates it.
     */
    public final class CountLoader
            extends RequestExecutor.ResultObservable<Void, Long> {}

    public final class DeleteLoader
            extends RequestExecutor.ResultObservable<RubricFilter, Long> {}

    public final class HideLoader
            extends RequestExecutor.ResultObservable<RubricFilter, Void> {}

    public final class ShowLoader
            extends RequestExecutor.ResultObservable<RubricFilter, Void> {}

    public final class ProlongLoader
            extends RequestExecutor.ResultObservable<RubricFilter, Span> {}

    public final class FavsCountLoader
            extends RequestExecutor.ResultObservable<Void, Long> {}

    public final class RubricCountLoader
            extends RequestExecutor.ResultObservable<Void, AdvGroup> {}

    public final class StatLoader
            extends RequestExecutor.ResultObservable<Void, MyStatus> {}

    public final class RubricLoader
            extends RequestExecutor.ResultObservable<RubricParams, AdvGroup> {}

    public final class FavsAddLoader
            extends RequestExecutor.ResultObservable<RubricFilter, Long> {}

    public final class FavsRemoveLoader
            extends RequestExecutor.ResultObservable<RubricFilter, Long> {}

    public final class FlagLoader
            extends RequestExecutor.ResultObservable<IdName, Boolean> {}


    public final class ProfileLoader
            extends RequestExecutor.ResultObservable<Void, ProfileData> {}

    public final class SummaryLoader
            extends RequestExecutor.ResultObservable<Void, ExtendedAdvGroup> {}

    public final class RubricSummaryLoader
            extends RequestExecutor.ResultObservable<RubricParams, ExtendedAdvGroup> {}

    public static final class AddCall implements TaggedCallable {
        final MyAdsManager manager;
        final Params params;

        /**
         * The manager is kept rather than its api, so the api is read when call() runs.
         */
        public AddCall(MyAdsManager manager, Params params) {
            this.manager = manager;
            this.params = params;
        }

        public Object getTag() {
            return "Auto_My_Add";
        }

        public Object call()
                throws Exception {
            AdsManagementApi api = manager.api;
            BaseParams baseParams = BaseParams.createFromApp();
            Params advertParams = params;
            // The app base params and the caller's advertisement params travel as two separate
            // sets through ExtraParamsRequest, and the new advertisementId from the response is
            // returned.
            ExtraParamsRequest request = new ExtraParamsRequest("AddAdvertisement", baseParams.toParams(), advertParams,
                    ResponseAdvertisementId.class, "Auto_My_Add");
            return api.getClient().execute(request, ResponseAdvertisementId.class).advertisementId;
        }
    }

    public static final class RemarkCall implements TaggedCallable {
        final MyAdsManager manager;
        final RubricParams rubricParams;
        final long advId;
        final String remark;

        public RemarkCall(MyAdsManager manager, RubricParams rubricParams, long advId, String remark) {
            this.manager = manager;
            this.rubricParams = rubricParams;
            this.advId = advId;
            this.remark = remark;
        }

        public Object getTag() {
            return "Auto_Favs_Remark";
        }

        public Object call()
                throws Exception {
            AdsManagementApi api = manager.api;
            // The rubric params are extended with "AdvID" and the remark text under "remark", then
            // sent as "Favorites_Remark".
            Params params = rubricParams.toParams();
            params.addLongParam("AdvID", advId);
            params.addParam("remark", remark);
            ApiRequest request = new ApiRequest("Favorites_Remark", params, ResponseSaveRemark.class, "Auto_Favs_Remark");
            // Returns the response's remarkSaved value rather than the whole response.
            return api.getClient().execute(request, ResponseSaveRemark.class).remarkSaved;
        }
    }

    public static final class ProfileCall implements TaggedCallable {
        final MyAdsManager manager;
        final BaseParams params;

        public ProfileCall(MyAdsManager manager, BaseParams params) {
            this.manager = manager;
            this.params = params;
        }

        public Object getTag() {
            return "Auto_My_Profile";
        }

        public Object call()
                throws Exception {
            // The caller's BaseParams are used as given, unlike loadStat and AddCall, which build
            // theirs with createFromApp at call time.
            return manager.api.getProfile(params);
        }
    }

    public static final class SummaryCall implements TaggedCallable {
        final MyAdsManager manager;
        final RubricParams rubricParams;
        final Params params;
        final String label;

        public SummaryCall(MyAdsManager manager, RubricParams rubricParams, Params params, String label) {
            this.manager = manager;
            this.rubricParams = rubricParams;
            this.params = params;
            this.label = label;
        }

        public Object getTag() {
            return "Auto_My_List_Snapshot";
        }

        public Object call()
                throws Exception {
            AdsManagementApi api = manager.api;
            // Rubric params form the base and the caller's params are added on top. The label
            // doubles as the snapshot key, and TextUtils.isEmpty treats both null and "" as
            // absent.
            Params requestParams = rubricParams.toParams();
            requestParams.addParams(params);
            // the snapshot key is only sent when present
            if (!TextUtils.isEmpty(label)) {
                requestParams.addParam("ss_key", label);
            }
            ApiRequest request = new ApiRequest("MySnapshot", requestParams, ResponseSnapshotList.class, "Auto_My_List_Snapshot");
            // Returns only the snapshots field of the ResponseSnapshotList.
            return api.getClient().execute(request, ResponseSnapshotList.class).snapshots;
        }
    }

    public static final class FavsSummaryCall implements TaggedCallable {
        final MyAdsManager manager;
        final RubricParams rubricParams;
        final Params params;
        final String label;

        public FavsSummaryCall(MyAdsManager manager, RubricParams rubricParams, Params params, String label) {
            this.manager = manager;
            this.rubricParams = rubricParams;
            this.params = params;
            this.label = label;
        }

        public Object getTag() {
            return "Auto_Favs_List_Snapshot";
        }

        public Object call()
                throws Exception {
            AdsManagementApi api = manager.api;
            // Same assembly as SummaryCall, but the request goes to "FavoritesSnapshot" under the
            // favorites tag.
            Params requestParams = rubricParams.toParams();
            requestParams.addParams(params);
            // the snapshot key is only sent when present
            if (!TextUtils.isEmpty(label)) {
                requestParams.addParam("ss_key", label);
            }
            ApiRequest request = new ApiRequest("FavoritesSnapshot", requestParams, ResponseSnapshotList.class, "Auto_Favs_List_Snapshot");
            return api.getClient().execute(request, ResponseSnapshotList.class).snapshots;
        }
    }

    public static final class EditCall implements TaggedCallable {
        final MyAdsManager manager;
        final long advId;
        final Params params;

        public EditCall(MyAdsManager manager, long advId, Params params) {
            this.manager = manager;
            this.advId = advId;
            this.params = params;
        }

        public Object getTag() {
            return "Auto_My_Edit";
        }

        public Object call()
                throws Exception {
            AdsManagementApi api = manager.api;
            BaseParams baseParams = BaseParams.createFromApp();
            Params advertParams = params;
            Params requestParams = baseParams.toParams();
            // "AdvID" is added to the base params rather than the advertisement params, so the
            // caller's params need not carry the id; the request is otherwise built like AddCall
            // but sent as "EditAdvertisement".
            requestParams.addLongParam("AdvID", advId);
            ExtraParamsRequest request = new ExtraParamsRequest("EditAdvertisement", requestParams, advertParams,
                    ResponseAdvertisementId.class, "Auto_My_Edit");
            // Returns the advertisementId from the response, as AddCall does.
            return api.getClient().execute(request, ResponseAdvertisementId.class).advertisementId;
        }
    }
}
