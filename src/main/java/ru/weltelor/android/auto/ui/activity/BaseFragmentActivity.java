/*
 * Drives the fragment setup shared by the app's activities. onCreate calls preInit, sets the
 * layout, adds an optional headless worker fragment once, then fills the container. When
 * isLargeScreen is true the container gets the content fragment; otherwise it gets a
 * LoadingFragment until onLoadingFinished swaps the content in. A swap that throws
 * IllegalStateException is retried in onResumeFragments through pendingSetup. onStart and onStop
 * open and close a Flurry analytics session.
 */
package ru.weltelor.android.auto.ui.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;

import java.util.List;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.fragments.LoadingFragment;

public abstract class BaseFragmentActivity extends AppCompatActivity implements LoadingFragment.LoadingListener {

    /** Показ контентного фрагмента отложен до onResumeFragments() */
    private boolean pendingSetup = false;

    /**
     * Returns no worker by default; subclasses return a fragment to add under the
     * "worker_fragment" tag.
     */
    protected Fragment createWorkerFragment() {
        return null;
    }

    @LayoutRes
    protected abstract int getLayoutRes();

    /**
     * Runs in onCreate before setContentView, so overrides can prepare state that layout setup
     * reads.
     */
    protected void preInit(Bundle savedInstanceState) {
    }

    protected abstract Fragment createContentFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preInit(savedInstanceState);
        this.setContentView(getLayoutRes());

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // The tag lookup keeps a restored worker and prevents a second one from being added after
        // recreation.
        if (fragmentManager.findFragmentByTag("worker_fragment") == null) {
            Fragment worker = this.createWorkerFragment();
            if (worker != null) {
                fragmentManager.beginTransaction().add(worker, "worker_fragment").commit();
            }
        }

        // With isLargeScreen true the content goes in now; otherwise the loading screen is shown.
        if (this.isLargeScreen()) {
            this.ensureContentFragment();
        } else {
            fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
            // An existing LoadingFragment is kept as is. Any other fragment is replaced by a new
            // LoadingFragment.
            if (fragment == null || !(fragment instanceof LoadingFragment)) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (fragment != null) {
                    List<Fragment> results = fragmentManager.getFragments();
                    // Removes fragments whose target is the fragment being replaced, walking from
                    // the end of the list. Null entries from getFragments are skipped.
                    for (int i = results.size() - 1; i >= 0; --i) {
                        Fragment result = results.get(i);
                        if (result != null && fragment.equals(result.getTargetFragment())) {
                            fragmentTransaction.remove(result);
                        }
                    }
                }
                fragmentTransaction.replace(R.id.fragment_container, LoadingFragment.newInstance()).commit();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Turns off location reporting before each analytics session starts.
        FlurryAgent.setReportLocation(false);
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }


    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Finishes a content swap that onLoadingFinished could not commit, then clears the flag so
        // it runs once.
        if (this.pendingSetup) {
            this.ensureContentFragment();
            this.pendingSetup = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // workaround for bug 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        // The dummy entry is written before the parent saves, so the saved bundle always holds at
        // least this key.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        /*
         * Иногда super.onBackPressed() бросает IllegalStateException; в этом случае просто закрываем активити.
         */
        try {
            // If the parent handler throws IllegalStateException, the activity just closes.
            super.onBackPressed();
        } catch (IllegalStateException e) {
            this.supportFinishAfterTransition();
        }
    }

    private void ensureContentFragment() {
        FragmentManager fm = this.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        // Creates content only when the container is empty or shows the loading screen, so a
        // restored content fragment is kept.
        if (fragment == null || fragment instanceof LoadingFragment) {
            fragment = this.createContentFragment();
            fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public final void onLoadingStarted() {
        // Clears the title while loading.
        this.setTitle("");
    }

    @Override
    public void onLoadingFinished() {
        try {
            this.ensureContentFragment();
        } catch (IllegalStateException e) {
            // A commit after state was saved throws, so the swap is deferred to onResumeFragments.
            this.pendingSetup = true;
        }
    }

    /**
     * Возвращает фрагмент из контейнера <code>R.id.fragment_container</code> этой активити.
     *
     * @return контентный фрагмент
     */
    public final Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Пытается найти фрагмент в контейнере <code>R.id.fragment_container</code> данной активити.
     *
     * @param fragmentClass класс искомого фрагмента
     * @param <T> класс искомого фрагмента
     * @return найденный фрагмент, или null
     */
    protected final <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        Fragment fragment = getContentFragment();
        // Returns null when the container is empty or holds a fragment of another class.
        return fragmentClass.isInstance(fragment) ? fragmentClass.cast(fragment) : null;
    }

    protected final <T extends Fragment> T instantiateFragment(Class<T> fragmentClass, Bundle args) {
        // Creates the fragment by class name with args through Fragment.instantiate, then casts it
        // to the requested type.
        return fragmentClass.cast(Fragment.instantiate(this, fragmentClass.getName(), args));
    }

    public final Fragment getWorkerFragment() {
        return this.getSupportFragmentManager().findFragmentByTag("worker_fragment");
    }

    /**
     * Если FALSE, до вызова {@link #onLoadingFinished()} вместо контентного фрагмента показывается
     * {@link LoadingFragment}.
     */
    public boolean isLargeScreen() {
        // Returns whether App is initialized; subclasses override it.
        return App.isInitialized();
    }
}
