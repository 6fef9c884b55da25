/*
 * SearchView whose query survives action-view expand and collapse. Each transition saves the
 * current query and lets the superclass run. It then writes the query back with the client
 * listener detached, so the restore is not reported as user input.
 */
package ru.weltelor.android.auto.ui.views;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;

/**
 * Search view that keeps its query when the action view is expanded or collapsed.
 */
public class NonErasableSearchView extends SearchView {

    private CharSequence query = "";
    private OnQueryTextListener queryListener;

    public NonErasableSearchView(Context context) {
        super(context);
    }

    public NonErasableSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onActionViewExpanded() {
        super.setOnQueryTextListener(null);
        query = getQuery();
        super.onActionViewExpanded();
        // false restores the text without submitting it.
        setQuery(query, false);
        // Reattaches the listener remembered by setOnQueryTextListener, which stays null until a
        // client sets one.
        super.setOnQueryTextListener(queryListener);
    }

    @Override
    public void onActionViewCollapsed() {
        super.setOnQueryTextListener(null);
        query = getQuery();
        super.onActionViewCollapsed();
        setQuery(query, false);
        super.setOnQueryTextListener(queryListener);
    }

    @Override
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener);

        // Remembered so the expand and collapse handlers can reattach it after detaching through
        // super.
        queryListener = listener;
    }
}
