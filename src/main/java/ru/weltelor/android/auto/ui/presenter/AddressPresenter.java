/*
 * Drives address lookup for an AddressView through the location service's shared inline lookup
 * manager. loadAddresses() starts a lookup for the current query, and searchAddresses() starts a
 * text search narrowed by that query. update() routes InlineDetailsEvent items to
 * showSearchResults and InlineResultEvent items to handleAddressResult. The flags
 * locationRequested and addressRequested mark which request is outstanding. setQuery() clears the
 * cached lists and cancels running tasks when the query changes.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.location.Address;
import ru.weltelor.android.auto.ui.ErrorReportUtils;
import ru.weltelor.android.location.library.model.InlineSubordinate;
import ru.weltelor.android.location.library.model.Landmark;
import ru.weltelor.android.location.library.inline.LocationClient;
import ru.weltelor.android.location.library.inline.cache.InlineLookupManager;
import ru.weltelor.android.location.library.inline.cache.task.InlineLookupRequest;
import ru.weltelor.android.location.library.inline.cache.task.InlineLookupTask;
import ru.weltelor.android.utils.library.ObjectUtils;
import ru.weltelor.android.utils.library.events.LibraryEvent;

public final class AddressPresenter implements Observer, Presenter {

    private static PresenterFactory<AddressPresenter> factory;
    public String query;
    /**
     * Text of the last search started; together with cachedAddresses it lets searchAddresses()
     * reuse the previous result for the same text.
     */
    public String lastQuery;
    public ArrayList<Address> addresses = null;
    /**
     * Result of a lookup that arrived while addressRequested was false; loadAddresses() shows it
     * instead of requesting again until setQuery() clears it.
     */
    private ArrayList<Address> pendingAddresses = null;
    public ArrayList<Address> cachedAddresses = null;
    /**
     * While true, the next successful InlineResultEvent fills addresses and goes to showAddresses;
     * any InlineResultEvent, success or failure, resets it to false.
     */
    public boolean addressRequested = false;
    /**
     * True from the start of a lookup in loadAddresses() until its result or cancelRequests(); it
     * stops loadAddresses() from starting a duplicate.
     */
    private boolean locationRequested = false;
    public AddressView view;

    private AddressPresenter() {
        App.getLocationService().detailsLookup.fullNotifier.addObserver(this);
        App.getLocationService().detailsLookup.detailsNotifier.addObserver(this);
    }

    @Override
    public void attachView(PresenterView view) {
        this.view = (AddressView) view;
    }

    public static PresenterFactory<AddressPresenter> getFactory() {
        if (null == factory) {
            factory = new PresenterFactory() {
                @NonNull
                @Override
                public Presenter create() {
                    return new AddressPresenter();
                }
            };
        }
        return factory;
    }

    @Override
    public void destroy() {
        App.getLocationService().detailsLookup.fullNotifier.deleteObserver(this);
        App.getLocationService().detailsLookup.detailsNotifier.deleteObserver(this);
        cancelRequests();
    }

    @Override
    public void clearView() {
        view = null;
    }

    public void setQuery(String query) {
        // A null query throws NullPointerException here. An identical query keeps every cache and
        // running task untouched.
        if (!query.equals(this.query)) {
            this.query = query;
            this.lastQuery = null;
            this.pendingAddresses = null;
            this.cachedAddresses = null;
            cancelRequests();
        }
    }

    public void loadAddresses() {
        // Order matters: a cached result wins, then an outstanding request only gets showSuccess,
        // and only after both is the network checked before a new lookup.
        if (null != pendingAddresses) {
            view.showPendingAddresses(pendingAddresses);
        } else if (locationRequested) {
            view.showSuccess();
        } else if (App.getNetworkChecker().checkConnection(false)) {
            view.showSuccess();
            App.getLocationService().detailsLookup.startLookup(query, "", LocationClient.DEFAULT_SCOPE, 4L, true);
            // The flag is set right after the lookup starts, so a second call while waiting only
            // shows progress instead of repeating the request.
            locationRequested = true;
        } else {
            view.showFailure();
        }
    }

    public void searchAddresses(String query) {
        // Example: after a search for some text completes, searching the same text again shows
        // cachedAddresses with no request; any other text falls through to the checks below.
        if (null != cachedAddresses && query.equals(lastQuery)) {
            view.showSearchResults(cachedAddresses);
        } else if (ObjectUtils.isRunning(App.getLocationService().detailsLookup.lookupTask)) {
            view.showSuccess();
        } else if (App.getNetworkChecker().checkConnection(false)) {
            view.showSuccess();
            InlineLookupManager lookup = App.getLocationService().detailsLookup;
            // Start a new query task only when none is running
            if (!ObjectUtils.isRunning(lookup.lookupTask)) {
                lookup.lookupTask = new InlineLookupTask();
                lookup.lookupTask.execute(new InlineLookupRequest[]{new InlineLookupRequest(lookup.api,
                        lookup.dispatcher, this.query, query,
                        "2,10,24,7,8,9,14,15,16,17,18,19,20,21,22,23,26,35,36,38,40,41,42,44,45,46,47,50,51,52,53,54,55,56,57,58,60,63,65,76,81,84,85,86,88,89,97,101,104,107,110,115,119,120,121,122,124,125,126,130,131,137,138,149")});
            }
            // lastQuery is recorded when the search starts, but cachedAddresses for it is filled
            // only later by update().
            this.lastQuery = query;
        } else {
            view.showFailure();
        }
    }

    public void cancelRequests() {
        // Both flags are cleared even when no task is running, so loadAddresses() can start afresh
        // after any cancel.
        locationRequested = false;
        addressRequested = false;
        InlineLookupManager queryLookup = App.getLocationService().detailsLookup;
        // Each running task is stopped in two steps: its network calls are cancelled by tag
        // through the api, then the task itself is cancelled with cancel(false).
        if (ObjectUtils.isRunning(queryLookup.lookupTask)) {
            queryLookup.api.cancel("Location_Inline_Query");
            queryLookup.lookupTask.cancel(false);
        }
        InlineLookupManager subordinateLookup = App.getLocationService().detailsLookup;
        if (ObjectUtils.isRunning(subordinateLookup.fullLookupTask)) {
            subordinateLookup.api.cancel("Location_Inline_Subordinate");
            subordinateLookup.fullLookupTask.cancel(false);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Every event is passed to error reporting before handling, and data must be a
        // LibraryEvent for this cast.
        ErrorReportUtils.reportError("AddressPresenter", observable, (LibraryEvent) data);
        if (data instanceof InlineLookupManager.InlineDetailsEvent) {
            InlineLookupManager.InlineDetailsEvent event = (InlineLookupManager.InlineDetailsEvent) data;
            if (event.errorCode == 0) {
                ArrayList<Address> list = new ArrayList<>();
                // Each landmark becomes one Address. The list replaces cachedAddresses even with
                // no view attached, so a later search for the same text can show it.
                for (Landmark location : event.details.getItems()) {
                    list.add(new Address(location));
                }
                cachedAddresses = list;
                if (null != view) {
                    view.showSearchResults(list);
                }
            } else if (null != view) {
                view.onId(event.errorCode);
            }
        } else if (data instanceof InlineLookupManager.InlineResultEvent) {
            handleAddressResult((InlineLookupManager.InlineResultEvent) data);
        }
    }

    /**
     * On success, the list goes to addresses if an address request is pending, otherwise to
     * pendingAddresses. On failure, only the flag of the outstanding request is cleared and the
     * cached lists stay as they were.
     */
    private void handleAddressResult(InlineLookupManager.InlineResultEvent event) {
        if (event.errorCode == 0) {
            ArrayList<Address> list = new ArrayList<>();
            for (InlineSubordinate location : event.result.getItems()) {
                list.add(new Address(location));
            }
            if (addressRequested) {
                addresses = list;
                addressRequested = false;
                if (null != view) {
                    view.showAddresses(list);
                }
            } else {
                pendingAddresses = list;
                locationRequested = false;
                if (null != view) {
                    view.showPendingAddresses(list);
                }
            }
        } else {
            if (addressRequested) {
                addressRequested = false;
            } else {
                locationRequested = false;
            }
            if (null != view) {
                view.onId(event.errorCode);
            }
        }
    }

    public interface AddressView extends PresenterView {
        void showAddresses(ArrayList<Address> addresses);

        void showPendingAddresses(ArrayList<Address> addresses);

        void showSearchResults(ArrayList<Address> results);
    }
}
