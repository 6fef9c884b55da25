/*
 * Turns pull-to-refresh on only while a list is scrolled to its very top, meaning its first child
 * is item 0 and that child's top edge is not above the container. For a RecyclerView it checks
 * when the scroll state changes, and for an AbsListView on every scroll.
 */
package ru.weltelor.android.auto.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

public final class SwipeRefreshScrollListener extends RecyclerView.OnScrollListener implements AbsListView.OnScrollListener {
    private SwipeRefreshLayout refreshLayout;

    public SwipeRefreshScrollListener(SwipeRefreshLayout v) {
        this.refreshLayout = v;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView view, int i) {
        View child = view.getChildAt(0);
        // When the list has no children, refresh is turned off.
        boolean enabled = child != null && child.getTop() >= 0 && view.getLayoutManager().getPosition(child) == 0;
        this.refreshLayout.setEnabled(enabled);
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View child = view.getChildAt(0);
        // Here the adapter position comes from firstVisibleItem rather than the layout manager.
        boolean enabled = firstVisibleItem == 0 && child != null && child.getTop() >= 0;
        this.refreshLayout.setEnabled(enabled);
    }
}
