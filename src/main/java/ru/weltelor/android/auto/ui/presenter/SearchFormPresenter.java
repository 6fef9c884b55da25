/*
 * Backs the search form screen by listening for saved-query detail results and address lookup
 * events, reporting any errors, and passing successful data to the attached view. When no view is
 * attached, successful updates are stored as queued actions and replayed in order by attachView,
 * so results that arrive during a view change are kept. Failure codes reach only a view attached
 * at that moment. destroy must be called to stop listening and to cancel outstanding detail loads
 * and location lookups.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.TimedResult;
import ru.weltelor.android.auto.app.queries.QueryRepository;
import ru.weltelor.android.auto.model.objects.QueryDetails;
import ru.weltelor.android.auto.ui.ErrorReportUtils;
import ru.weltelor.android.location.library.address.cache.AddressLookupManager;

public final class SearchFormPresenter implements Observer, Presenter<SearchFormPresenter.SearchFormView> {

    /**
     * Created lazily on the first getFactory call and then shared by every caller; its create
     * method returns a new presenter each time.
     */
    private static PresenterFactory<SearchFormPresenter> factory;

    public SearchFormView view;

    public SearchFormPresenter() {
        // Registers on the shared details loader for the presenter's whole life; destroy removes
        // it, and without that the loader would keep notifying a discarded presenter.
        App.getQueryRepository().detailsLoader.observable.addObserver(this);
    }

    public static PresenterFactory<SearchFormPresenter> getFactory() {
        if (factory == null) {
            factory = new PresenterFactory<SearchFormPresenter>() {
                @NonNull
                @Override
                public SearchFormPresenter create() {
                    return new SearchFormPresenter();
                }
            };
        }
        return factory;
    }

    @Override
    public void destroy() {
        // Removes this presenter from both notifiers, then cancels whatever detail loads and
        // location lookup are running on those shared services.
        App.getQueryRepository().detailsLoader.observable.deleteObserver(this);
        App.getLocationService().addressLookup.addressNotifier.deleteObserver(this);
        App.getQueryRepository().detailsLoader.cancelAll();
        App.getLocationService().cancelLookup();
    }

    @Override
    public void attachView(SearchFormView view) {
        this.view = view;

        // apply pending actions
        while (!pendingActions.isEmpty()) {
            // Drains the queue in FIFO order, so actions reach the new view in the order their
            // results arrived; polling empties the queue, so each action is applied only once.
            pendingActions.poll().apply(this.view);
        }
    }

    @Override
    public void clearView() {
        view = null;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Every notification is reported first: loader results go through the response-error path,
        // and anything else goes through the generic one, which requires data to be a ResultEvent.
        if (observable instanceof RequestExecutor.ResultObservable) {
            ErrorReportUtils.reportResponseError("SearchFormPresenter", (RequestExecutor.ResultObservable) observable);
        } else {
            ErrorReportUtils.reportError("SearchFormPresenter", observable, (ru.weltelor.android.utils.library.events.ResultEvent) data);
        }

        if (observable instanceof QueryRepository.QueryDetailsResultLoader) {
            final TimedResult result = ((QueryRepository.QueryDetailsResultLoader) observable).result;

            // An errorCode of zero means success, and the response is then expected to be
            // QueryDetails.
            if (result.errorCode == 0) {
                if (view != null) {
                    view.showQueryDetails((QueryDetails) result.response);
                } else {
                    // The closure captures result, so the queued action shows this response even
                    // if the loader's result field changes later.
                    pendingActions.add(new SearchFormViewAction() {
                        @Override
                        public void apply(SearchFormView view) {
                            view.showQueryDetails((QueryDetails) result.response);
                        }
                    });
                }
            } else {
                // Failures are not queued: a code that arrives while no view is attached is
                // dropped after reporting.
                if (view != null) {
                    view.onId(result.errorCode);
                }
            }

        } else if (observable instanceof AddressLookupManager.AddressObservable) {
            AddressLookupManager.LookupEvent event = (AddressLookupManager.LookupEvent) data;

            // Removing itself on the first event makes the address subscription one-shot; a later
            // event reaches this presenter only if it is registered again.
            App.getLocationService().addressLookup.addressNotifier.deleteObserver(this);

            if (event.errorCode == 0) {
                // A successful lookup with no result still shows a location, the empty string.
                final String address = event.result != null ? event.result.getAddress() : "";

                if (view != null) {
                    view.showLocation(address);
                } else {
                    pendingActions.add(new SearchFormViewAction() {
                        @Override
                        public void apply(SearchFormView view) {
                            view.showLocation(address);
                        }
                    });
                }

            } else {
                if (view != null) {
                    view.showError(event.errorCode);
                }
            }

        }
    }

    //
    // pending actions
    //

    interface SearchFormViewAction {
        void apply(SearchFormView view);
    }

    /**
     * Holds view updates produced while no view is attached; update fills it and attachView
     * empties it.
     */
    private Queue<SearchFormViewAction> pendingActions = new LinkedList<>();

    //
    // view
    //

    public interface SearchFormView extends PresenterView {
        void showLocation(String location);

        void showError(long error);

        void showQueryDetails(QueryDetails details);
    }
}
