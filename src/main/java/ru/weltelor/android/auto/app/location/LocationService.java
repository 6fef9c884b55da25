/*
 * Wraps an AddressLookupManager and an InlineLookupManager built over one ApiExecutor, together
 * with the AddressStore. startLookup, cancelLookup and isLookupRunning all act on the manager's
 * single lookupTask slot, so this class starts at most one address lookup at a time. currentCode
 * picks the catalog key, and isCurrentCached checks the store against it.
 */
package ru.weltelor.android.auto.app.location;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.model.objects.FilterCatalog;
import ru.weltelor.android.location.library.api.address.AddressApi;
import ru.weltelor.android.location.library.api.inline.InlineService;
import ru.weltelor.android.location.library.address.cache.AddressLookupManager;
import ru.weltelor.android.location.library.address.cache.task.AddressLookupRequest;
import ru.weltelor.android.location.library.address.cache.task.AddressLookupTask;
import ru.weltelor.android.location.library.inline.cache.InlineLookupManager;
import ru.weltelor.android.utils.library.TaskUtils;
import ru.weltelor.android.utils.library.api.ApiExecutor;

/**
 * Address lookups for the current catalog code
 */
public final class LocationService {
    public AddressStore store;
    public AddressLookupManager addressLookup;
    public InlineLookupManager detailsLookup;

    public LocationService(ApiExecutor api, AddressStore addressStore) {
        this.store = addressStore;
        this.addressLookup = new AddressLookupManager(new AddressApi(api));
        this.detailsLookup = new InlineLookupManager(new InlineService(api));
    }

    /**
     * Starts an address lookup unless one is already running
     */
    public final boolean startLookup(String name) {
        boolean started = false;
        AddressLookupManager lookup = this.addressLookup;
        // While a task is running, no new one is created and false is returned.
        if (!TaskUtils.isRunning(lookup.lookupTask)) {
            lookup.lookupTask = new AddressLookupTask();
            // The request carries the manager's api and dispatcher, so results go to that
            // dispatcher rather than back to this class.
            lookup.lookupTask.execute(new AddressLookupRequest[]{new AddressLookupRequest(lookup.api,
                    lookup.dispatcher, name)});
            started = true;
        }
        return started;
    }

    /**
     * Stop active lookup
     */
    public final void cancelLookup() {
        AddressLookupManager lookup = this.addressLookup;
        if (TaskUtils.isRunning(lookup.lookupTask)) {
            // Pending api requests under this tag are cancelled before the task itself.
            // cancel(false) does not interrupt a task that is already running.
            lookup.api.cancelRequests((Object) "Location_Address_Details");
            lookup.lookupTask.cancel(false);
        }
    }

    /**
     * @return State of lookups
     */
    public final boolean isLookupRunning() {
        return TaskUtils.isRunning(this.addressLookup.lookupTask);
    }

    /**
     * @return Code of the current catalog or the default code
     */
    public static String currentCode() {
        FilterCatalog catalog = App.getCatalogDictionary().configSource.config;
        // When no catalog config is loaded, the fixed default code is used.
        return catalog != null ? catalog.defaultKey : "0010010220000010000000";
    }

    /**
     * @return Whether the cached address belongs to the current code
     */
    public final boolean isCurrentCached() {
        // True only when the stored code equals the current one and the store's validator still
        // accepts "last_update".
        return store.isCachedFor(currentCode());
    }
}
