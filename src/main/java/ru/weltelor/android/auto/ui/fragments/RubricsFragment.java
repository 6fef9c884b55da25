/*
 * Loads the rubric catalogue with its counters once through RubricsLoader and shows it in a list;
 * tapping a rubric asks the host activity to open a search for it. onActivityCreated calls
 * loadRubrics, which checks connectivity and then starts loader 1. The loader's result goes to the
 * adapter, or an error message with a retry button appears in the EmptyView. The host activity has
 * to implement RubricListener, and the base class's flag mask tracks lifecycle state.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.TimedResult;
import ru.weltelor.android.auto.model.objects.CounterMap;
import ru.weltelor.android.auto.model.objects.SplitTitle;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.adapters.RubricAdapter;
import ru.weltelor.android.auto.ui.callbacks.RubricListener;
import ru.weltelor.android.auto.ui.loaders.RubricsLoader;
import ru.weltelor.android.utils.library.analytics.AnalyticsParamsBuilder;
import ru.weltelor.android.utils.library.view.EmptyView;

public class RubricsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Each constant is a distinct power of two (1, 2, 4, 8, 16), so they combine in the base
     * class's single flag mask.
     */
    private static final int FLAG_HAS_CONTROLLER = 1, FLAG_HAS_LIST_VIEW = 1 << 1, FLAG_HAS_VIEW = 1 << 2,
        FLAG_LOADING_RUBRICS = 1 << 3, FLAG_STARTED = 1 << 4;
    protected ListView listView;
    protected EmptyView emptyView;
    protected RubricAdapter adapter;
    /**
     * Stays null until the first successful load; onLoadFinished ignores any result that arrives
     * after this is set.
     */
    private CounterMap rubrics;
    protected RubricListener actionListener;
    private View.OnClickListener retryListener;
    private String retryButtonText;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        FragmentActivity parentActivity = getActivity();

        try {
            // If the host activity does not implement RubricListener, the cast fails and attaching
            // stops with a ClassCastException naming the activity.
            actionListener = (RubricListener) parentActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(parentActivity.toString() + " must implement IFormActionListener");
        }

        setFlag(FLAG_HAS_CONTROLLER);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (hasFlag(FLAG_HAS_CONTROLLER)) {
            actionListener = null;
            toggleFlag(FLAG_HAS_CONTROLLER);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        retryButtonText = getString(R.string.error_button);
        // Retrying passes true, so the loader fetches again instead of handing back its cached
        // result.
        retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRubrics(true);
            }
        };
        adapter = new RubricAdapter(getActivity());

        setFlag(FLAG_HAS_LIST_VIEW);
    }

    @Override
    protected String getScreenName() {
        return "RubricsFragment";
    }

    @Override
    protected AnalyticsParamsBuilder createScreenInfo() {
        AnalyticsParamsBuilder builder = new AnalyticsParamsBuilder();
        builder.screenName = "Rubrics";
        builder.category = "Advertise";
        return builder.addParam("InterfaceOrientation", getOrientation());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (hasFlag(FLAG_HAS_LIST_VIEW)) {
            toggleFlag(FLAG_HAS_LIST_VIEW);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.common_list, container, false);

        emptyView = (EmptyView) root.findViewById(R.id.empty);
        // The text state is set before the list attaches the empty view, so an empty list never
        // shows a blank area.
        showEmpty();
        listView = (ListView) root.findViewById(R.id.list);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.basic_light_gray)));
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.divider_height));
        listView.setOnItemClickListener(this);

        setFlag(FLAG_HAS_VIEW);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (hasFlag(FLAG_HAS_VIEW)) {
            toggleFlag(FLAG_HAS_VIEW);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitleRes(R.string.title_rubrics);
        // Runs on every activity creation. initLoader reuses loader 1 when it already exists, so a
        // configuration change does not have to fetch again.
        loadRubrics(false);
        setFlag(FLAG_LOADING_RUBRICS);
    }

    @Override
    public void onStart() {
        super.onStart();

        setFlag(FLAG_STARTED);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (hasFlag(FLAG_STARTED)) {
            toggleFlag(FLAG_STARTED);
        }
    }

    private void loadRubrics(boolean restart) {
        // Without a connection, the empty view shows the error and retry button and no loader
        // starts. Otherwise progress is shown and loader 1 is started or restarted depending on
        // restart.
        if (!App.getNetworkChecker().checkConnection(false)) {
            emptyView.showMessage(getString(R.string.error_connection), retryButtonText, retryListener);
        } else {
            //hide error
            emptyView.showProgress("");
            //load loader
            if (restart) {
                getLoaderManager().restartLoader(1, null, new RubricsLoaderCallbacks());
            } else {
                getLoaderManager().initLoader(1, null, new RubricsLoaderCallbacks());
            }
        }
    }

    protected final void showRubrics(CounterMap rubrics) {
        // Resets the empty view to plain text before handing the counters to the adapter, so an
        // earlier progress or error state is replaced.
        showEmpty();
        adapter.loadRubrics(rubrics.counters);
    }

    private void showEmpty() {
        //remove old error
        emptyView.showText(getString(R.string.empty));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The first element of the adapter's pair at this position is a SplitTitle. Its two parts
        // build the rubric parameters, which are sent with new empty Params and DescParams and the
        // value 1.
        SplitTitle rubric = (SplitTitle) adapter.getPair(position).first;
        actionListener.openSearch(RubricParams.createFromRubrics(rubric.first, rubric.second), new Params(), new DescParams(), 1);
    }

    private final class RubricsLoaderCallbacks implements LoaderManager.LoaderCallbacks<TimedResult<Void, CounterMap>> {
        @Override
        public Loader<TimedResult<Void, CounterMap>> onCreateLoader(int id, Bundle args) {
            return new RubricsLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<TimedResult<Void, CounterMap>> loader, TimedResult<Void, CounterMap> data) {
            // Only the first non-null result is used. An error code of 0 means success; any other
            // code shows the retry message and passes the code and the empty view to the
            // navigation controller.
            if (rubrics == null && data != null) {
                if (data.errorCode == 0L) {
                    rubrics = data.response;
                    showRubrics(data.response);
                } else {
                    String errorMessage = getString(R.string.rubrics_load_failed);
                    emptyView.showMessage(errorMessage, retryButtonText, retryListener);
                    navigationController.showEmptyError(data.errorCode, emptyView, errorMessage);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TimedResult<Void, CounterMap>> loader) {
            //nothing here
        }
    }
}
