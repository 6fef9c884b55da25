/*
 * Posted to the refresh layout's message queue so that the swipe-to-refresh spinner is started on
 * a later pass.
 */
package ru.weltelor.android.auto.ui.fragments;

final class RefreshStarter implements Runnable {
  final SearchResultFragment fragment;

  RefreshStarter(SearchResultFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    fragment.refreshLayout.setRefreshing(true);
  }
}
