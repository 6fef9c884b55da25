/*
 * Forwards results of two shared my-ads loaders, profile and stat, to an attached AddFormView. The
 * constructor subscribes to both loaders' observables, and destroy() unsubscribes and cancels both
 * tasks, so each instance the factory builds must be destroyed. update() sends error code 0 to
 * showStatus or showProfile and any other code to onId. While no view is attached, results are
 * dropped rather than kept.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

import java.util.Observable;
import java.util.Observer;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.TimedResult;
import ru.weltelor.android.auto.app.myads.MyAdsManager;
import ru.weltelor.android.auto.ui.ErrorReportUtils;
import ru.weltelor.android.auto.model.objects.MyStatus;
import ru.weltelor.android.auto.model.objects.ProfileData;

public final class AddFormPresenter implements Observer, Presenter {

    /**
     * Created lazily on the first getFactory() call and then reused, yet each create() call on it
     * still builds a new, newly registered presenter.
     */
    private static PresenterFactory<AddFormPresenter> factory;
    public AddFormView view;

    private AddFormPresenter() {
        App.getMyAdsManager().profileTask.observable.addObserver(this);
        App.getMyAdsManager().statTask.observable.addObserver(this);
    }

    @Override
    public void attachView(PresenterView view) {
        this.view = (AddFormView) view;
        // isProfileReady() is true while the stat task has running work, so a view attached
        // mid-request is sent showSuccess at once.
        if (isProfileReady()) {
            ((AddFormView) view).showSuccess();
        }
    }

    public static PresenterFactory<AddFormPresenter> getFactory() {
        if (null == factory) {
            factory = new PresenterFactory() {
                @NonNull
                @Override
                public Presenter create() {
                    return new AddFormPresenter();
                }
            };
        }
        return factory;
    }

    @Override
    public void destroy() {
        App.getMyAdsManager().profileTask.observable.deleteObserver(this);
        App.getMyAdsManager().statTask.observable.deleteObserver(this);
        // The observers are removed before cancelling, so this presenter gets no callbacks caused
        // by the cancellation.
        App.getMyAdsManager().statTask.cancelAll();
        App.getMyAdsManager().profileTask.cancelAll();
    }

    @Override
    public void clearView() {
        view = null;
    }

    public static boolean isAddressReady() {
        return App.getMyAdsManager().profileTask.hasRunning();
    }

    public static boolean isProfileReady() {
        return App.getMyAdsManager().statTask.hasRunning();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Every event is reported before the type checks below, and the cast requires each
        // observed Observable to be a RequestExecutor.ResultObservable.
        ErrorReportUtils.reportResponseError("AddFormPresenter", (RequestExecutor.ResultObservable) observable);
        if (observable instanceof MyAdsManager.StatLoader) {
            TimedResult result = ((MyAdsManager.StatLoader) observable).result;
            if (result.errorCode == 0) {
                if (null != view) {
                    view.showStatus((MyStatus) result.response);
                }
            } else {
                if (null != view) {
                    view.onId(result.errorCode);
                }
            }
        } else if (observable instanceof MyAdsManager.ProfileLoader) {
            TimedResult result = ((MyAdsManager.ProfileLoader) observable).result;
            if (result.errorCode == 0) {
                if (null != view) {
                    view.showProfile((ProfileData) result.response);
                }
            } else {
                if (null != view) {
                    view.onId(result.errorCode);
                }
            }
        }
    }

    public interface AddFormView extends PresenterView {
        void showStatus(MyStatus status);
        void showProfile(ProfileData profile);
    }
}
