/*
 * Lists saved queries and, when counters are on, shows for each a count fetched lazily through the
 * query repository's shared count loader. getView starts a load for any query whose count is not
 * cached, not in flight and not failed before, but only while the adapter is active and the
 * network checker reports a connection. Results come back through the Observer callback update,
 * which moves the id from pendingIds into counts or failedIds and redraws while active. Results
 * reach this adapter only after setObserving(true) has registered it with the loader.
 */
package ru.weltelor.android.auto.ui.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.TimedResult;
import ru.weltelor.android.auto.app.queries.DataLoadCallback;
import ru.weltelor.android.auto.app.queries.QueryRepository;
import ru.weltelor.android.auto.model.objects.Query;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.ErrorReportUtils;
import ru.weltelor.android.utils.library.view.ViewUtils;

public final class QueryAdapter extends BaseSelectableAdapter<Query> implements Observer {
    /**
     * Whether getView shows counters at all; set together with observer registration in
     * setObserving.
     */
    private boolean showCounters = false;
    /**
     * Loads start, and results trigger redraws, only while this is true.
     */
    private boolean active = false;
    /**
     * Cached counts keyed by query id; emptied by clear.
     */
    public HashMap<Long, Long> counts = new HashMap<>();
    /**
     * Ids with a request in flight, so repeated getView calls for one row start only one load.
     */
    private ArrayList<Long> pendingIds = new ArrayList<>();
    /**
     * Ids whose load failed; getView does not request them again until setActive(false) empties
     * this list.
     */
    private ArrayList<Long> failedIds = new ArrayList<>();

    public void setObserving(boolean addObserver) {
        showCounters = addObserver;
        if (addObserver) {
            App.getQueryRepository().newCountLoader.observable.addObserver(this);
        } else {
            App.getQueryRepository().newCountLoader.cancelAll();
            App.getQueryRepository().newCountLoader.observable.deleteObserver(this);
        }
    }

    public void unobserve() {
        // Same teardown as setObserving(false) but leaves showCounters unchanged.
        App.getQueryRepository().newCountLoader.cancelAll();
        App.getQueryRepository().newCountLoader.observable.deleteObserver(this);
    }

    public QueryAdapter(Context context) {
        super(context);
    }

    @Override
    public void clear() {
        // Counts go with the items, but pending and failed ids stay until setActive(false).
        counts.clear();
        super.clear();
    }

    public void setActive(boolean active) {
        // Deactivating cancels every outstanding load and forgets both pending and failed ids, so
        // the next active period retries every query without a cached count.
        this.active = active;
        if (!active) {
            App.getQueryRepository().newCountLoader.cancelAll();
            pendingIds.clear();
            failedIds.clear();
        }
    }

    /**
     * Caches the row's child views; stored as the row's tag so recycled rows skip the lookups.
     */
    static final class QueryViewHolder {
        public TextView nameView;
        public TextView textView;
        public TextView counterView;
        public ProgressBar progressView;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        QueryViewHolder h;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_query, parent, false);
            h = new QueryViewHolder();
            h.nameView = (TextView) convertView.findViewById(R.id.query_name);
            h.textView = (TextView) convertView.findViewById(R.id.query_text);
            h.counterView = (TextView) convertView.findViewById(R.id.query_counter);
            h.progressView = (ProgressBar) convertView.findViewById(R.id.query_counter_progress);
            convertView.setTag(h);
        } else {
            h = (QueryViewHolder) convertView.getTag();
        }

        Query query = items.get(i);
        h.nameView.setText(query.getName());
        h.textView.setVisibility(TextUtils.isEmpty(query.getTextQuery()) ? View.GONE: View.VISIBLE);
        h.textView.setText(TextUtils.isEmpty(query.getTextQuery()) ? "" : query.getTextQuery());

        if (showCounters) {
            if (counts.containsKey(query.getQueryId())) {
                long count = counts.get(query.getQueryId());
                // A count of zero hides the badge with INVISIBLE, keeping its space, while the
                // progress bar is removed.
                h.counterView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
                h.progressView.setVisibility(View.GONE);
                // Counts above 99 are capped in the text: 150 shows as "99+", 7 as "7".
                String title = String.valueOf(count > 99 ? "99+" : count);
                h.counterView.setText(title);
            } else {
                if (!pendingIds.contains(query.getQueryId()) && !failedIds.contains(query.getQueryId()) && active &&
                        App.getNetworkChecker().checkConnection(false)) {
                    pendingIds.add(query.getQueryId());
                    // The query id is the request parameter; update reads it back from
                    // result.param to know which query finished.
                    App.getQueryRepository().newCountLoader.executeWithParams(new DataLoadCallback(App.getQueryRepository(), query), query.getQueryId());
                }
                h.counterView.setVisibility(View.GONE);
                // Progress shows only while a load is in flight; a failed or skipped id leaves an
                // invisible placeholder.
                if (pendingIds.contains(query.getQueryId())) {
                    h.progressView.setVisibility(View.VISIBLE);
                } else {
                    h.progressView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            h.counterView.setVisibility(View.GONE);
            h.progressView.setVisibility(View.GONE);
            h.counterView.setText("");
        }

        int defaultBackground = 0;
        // Resource id 0 removes the background for unselected rows.
        int background = isSelected(i) ? R.drawable.item_checked : defaultBackground;
        // Setting a background resource can replace the view's padding with the drawable's, so
        // padding is saved before and restored after.
        Rect padding = ViewUtils.savePadding(convertView);
        convertView.setBackgroundResource(background);
        ViewUtils.restorePadding(convertView, padding);

        return convertView;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Every notification goes to error reporting first, with the observable cast to
        // ResultObservable for that.
        ErrorReportUtils.reportResponseError("QueryAdapter", (RequestExecutor.ResultObservable)observable);

        if (observable instanceof QueryRepository.QueryCountLoader) {
            TimedResult result = ((QueryRepository.QueryCountLoader) observable).result;
            // The id that getView passed to executeWithParams.
            Long id = (Long)result.param;
            pendingIds.remove(id);
            // A nonzero error code marks the id as failed so getView stops requesting it;
            // otherwise the response is cast to long and cached.
            if (result.errorCode != 0) {
                failedIds.add(id);
                if (active) {
                    notifyDataSetChanged();
                }
            } else {
                long response = (long)result.response;
                counts.put(id, response);
                if (active) {
                    notifyDataSetChanged();
                }
            }
        }
    }
}
