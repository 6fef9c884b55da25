/*
 * Serves form data and car brand lists. It keeps one RubricRepository and the current
 * FormDataObject per form type, and runs BrandsFetchTask loads keyed by storage path. LoadListener
 * gets each load's outcome, removes its path from pendingLoads and broadcasts a CachedLoad to
 * observers through ChangeNotifier. Brand JSON is cached in files under the app files directory,
 * with each path's etag and update time kept in CachePrefs.
 */
package ru.weltelor.android.auto.model.form;

import android.support.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.BrandsApi;
import ru.weltelor.android.auto.app.brands.task.BrandsFetchTask;
import ru.weltelor.android.auto.app.brands.task.BrandsRequest;
import ru.weltelor.android.auto.model.rubrics.DefaultRubricRepository;
import ru.weltelor.android.auto.model.form.rubrics.ExtendedRubricRepository;
import ru.weltelor.android.auto.model.rubrics.PeriodRubricRepository;
import ru.weltelor.android.auto.model.rubrics.RubricRepository;
import ru.weltelor.android.auto.model.objects.Brands;
import ru.weltelor.android.utils.library.DateUtils;
import ru.weltelor.android.utils.library.TaskUtils;
import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.authorization.session.AuthManager;
import ru.weltelor.android.utils.library.forms.FormDataObject;
import ru.weltelor.android.utils.library.forms.FormSource;
import ru.weltelor.android.utils.library.storage.LoadResult;

/**
 * Form data source with cached car brands
 *
 * @see FormSource
 */
public final class FormCache extends FormSource {

    protected ChangeNotifier changes;
    protected LoadListener loadListener;
    /**
     * Filled lazily by createFormStructure, one repository per type from 1 to 3.
     */
    private Map<Integer, RubricRepository> formStructures = new HashMap<>(0);
    protected Map<Integer, FormDataObject> formData = new HashMap<>();
    protected BrandsApi brandsApi;
    /**
     * Running brand loads by storage path
     */
    protected Map<String, BrandsFetchTask> pendingLoads = new HashMap<>();
    protected CachePrefs prefs;
    /**
     * Path prefix of cached brand files
     */
    private String cacheDir;

    public FormCache(
            @NonNull ApiExecutor api,
            @NonNull AuthManager authManager,
            @NonNull CachePrefs prefs
    ) {
        super(authManager, prefs);
        this.brandsApi = new BrandsApi(api);
        this.prefs = prefs;
        this.changes = new ChangeNotifier();
        this.loadListener = new LoadListener();
        // This is a file name prefix, not a directory: a path "x" maps to
        // "<filesDir>/brands_x.json".
        this.cacheDir = App.getContext().getFilesDir().getPath()
                + "/brands_";
    }

    public final ChangeNotifier getChanges() {
        return this.changes;
    }

    /**
     * @param brandsPath Brands storage path
     * @return State of async execution
     */
    public final boolean isLoading(String brandsPath) {
        // Tasks are looked up per path, so loads for different paths can run together while
        // startLoad refuses a second load for the same path.
        return TaskUtils.isRunning(this.pendingLoads.get(brandsPath));
    }

    private RubricRepository createFormStructure(int type) {
        RubricRepository structure;
        // Each type's repository is created once and reused on later calls.
        if (this.formStructures.containsKey(type)) {
            structure = this.formStructures.get(type);
        } else {
            switch (type) {
                case 1:
                    this.formStructures.put(type, new DefaultRubricRepository());
                    break;
                case 2:
                    this.formStructures.put(type, new PeriodRubricRepository());
                    break;
                case 3:
                    this.formStructures.put(type, new ExtendedRubricRepository());
                    break;
                default:
                    // Any type other than 1, 2 or 3 throws, and nothing is cached for it.
                    throw new IllegalArgumentException("Unknown type of form structure");
            }

            structure = this.formStructures.get(type);
        }

        return structure;
    }

    /**
     * @param inputData Form data, or null for the structure's defaults
     */
    public final FormController createForm(int type, FormDataObject inputData, boolean hasStructure) {
        RubricRepository structure = this.createFormStructure(type);
        // The structure decides from the hasStructure flag whether it has a form; if it has none,
        // this throws before any form data is stored.
        if (!structure.hasInfos(hasStructure)) {
            throw new IllegalStateException("Have no form for this authorization status");
        } else {
            // A null input is replaced by the structure's default form data.
            this.setForm(type, inputData == null ? structure.toFormData() : inputData);
            return new FormController(this, this.createFormStructure(type), this.getForm(type), hasStructure);
        }
    }

    @Override
    public final FormDataObject getForm(int structure) {
        return this.formData.get(structure);
    }

    @Override
    public final void setForm(int type, FormDataObject data) {
        // Null data is ignored, so the previously stored form for that type stays.
        if (data != null) {
            this.formData.put(type, data);
        }
    }

    /**
     * @return Years from the current one down to 1950
     */
    public static LinkedHashMap<String, String> yearOptions() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        int currentYear = DateUtils.currentCalendar().get(Calendar.YEAR);

        // Keys equal values, and LinkedHashMap keeps insertion order. With current year Y, entries
        // run Y, Y-1 and so on down to 1950.
        for (int idx = currentYear; idx > 1949; --idx) {
            map.put(String.valueOf(idx), String.valueOf(idx));
        }

        return map;
    }

    public final void saveEtag(String brandsPath, String etag) {
        // The key is the path with "etag" appended: path "cars" gives "carsetag". "update" is
        // appended the same way for the time.
        this.prefs.writeString(brandsPath + "etag", etag);
    }

    public final String loadEtag(String brandsPath) {
        return this.prefs.readString(brandsPath + "etag", "");
    }

    public final void saveUpdateTime(String brandsPath, Long time) {
        // The Long is unboxed, so passing null throws a NullPointerException.
        this.prefs.writeLong(brandsPath + "update", time);
    }

    public final long loadUpdateTime(String brandsPath) {
        return this.prefs.readLong(brandsPath + "update");
    }

    /**
     * @param brandsPath Brands storage path
     * @param data Received objects
     */
    public final void writeCache(String brandsPath, String data) throws IOException {
        // The whole file is replaced. getBytes and readCache's InputStreamReader both use the
        // platform default charset.
        File brandsFile = new File(cacheDir + brandsPath + ".json");
        FileOutputStream fos = new FileOutputStream(brandsFile);
        fos.write(data.getBytes());
        fos.close();
    }

    /**
     * @param brandsPath Brands storage path
     * @return Content of the cached file
     */
    public final String readCache(String brandsPath) throws IOException {
        File brandsFile = new File(cacheDir + brandsPath + ".json");
        FileInputStream fis = new FileInputStream(brandsFile);
        BufferedReader br = new BufferedReader(new InputStreamReader(fis));
        StringBuilder sb = new StringBuilder();
        String line;
        // readLine drops line terminators and "\n" is appended after every line. So "\r\n" comes
        // back as "\n", and the result ends with a newline even if the file did not.
        while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        fis.close();
        return sb.toString();
    }

    /**
     * @param brandsPath Brands storage path
     * @return Started async execution
     */
    public final boolean startLoad(String catalogName, String catalogKey, String brandsPath) {
        boolean istarted;
        // A load already running for this path is not restarted, and false is returned.
        if (this.isLoading(brandsPath)) {
            istarted = false;
        } else {
            BrandsFetchTask loadTask = new BrandsFetchTask();
            loadTask.execute(new BrandsRequest(this.brandsApi, this.loadListener, catalogName,
                    catalogKey, brandsPath));
            // Stored under its path so isLoading and cancelLoad can find it; LoadListener removes
            // it when the load reports back.
            this.pendingLoads.put(brandsPath, loadTask);
            istarted = true;
        }

        return istarted;
    }

    /**
     * Stops async execution
     */
    public final void cancelLoad(String brandsPath) {
        if (this.isLoading(brandsPath)) {
            // The api's cacheBrands is called for the path first, then the task is removed from
            // the map and cancelled without interruption.
            this.brandsApi.cacheBrands(brandsPath);
            this.pendingLoads.remove(brandsPath).cancel(false);
        }
    }

    /**
     * Result of a brands load
     */
    public final class CachedLoad extends LoadResult {
        private String key = "";
        private String etag = "";
        public Brands brands = null;
        public String body = "";

        /**
         * catalogName goes into key, catalogKey into etag and brandsPath into body; brands stays
         * null on this error path.
         */
        public CachedLoad(String catalogName, String catalogKey, long errorCode, String brandsPath) {
            super(errorCode);
            this.key = catalogName;
            this.etag = catalogKey;
            this.body = brandsPath;
        }

        public CachedLoad(String catalogName, String catalogKey, Brands brands, String brandsPath) {
            // An error code of 0 marks success, which isSuccessful tests.
            this(catalogName, catalogKey, 0L, brandsPath);
            this.brands = brands;
        }

        /**
         * @return Whether the load ended without an error code
         */
        public final boolean isSuccessful() {
            // Any nonzero code, negative ones included, counts as a failure.
            return this.errorCode == 0L;
        }
    }

    public final class ChangeNotifier extends Observable {
        @Override
        protected final void setChanged() {
            super.setChanged();
        }
    }

    public final class LoadListener implements BrandsRequest.BrandsCallback {
        @Override
        public final void onSuccess(
                String catalogName, String catalogKey,
                Brands brands, String brandsPath
        ) {
            // The path is removed first, so isLoading is already false while observers run and
            // they can start a new load for it.
            pendingLoads.remove(brandsPath);
            // Observable only calls observers after setChanged; without it, notifyObservers does
            // nothing.
            changes.setChanged();
            changes.notifyObservers(new CachedLoad(catalogName, catalogKey, brands, brandsPath));
        }

        @Override
        public final void onError(
                String catalogName, String catalogKey,
                long errorCode, String brandsPath
        ) {
            pendingLoads.remove(brandsPath);
            changes.setChanged();
            changes.notifyObservers(new CachedLoad(catalogName, catalogKey, errorCode, brandsPath));
        }
    }
}
