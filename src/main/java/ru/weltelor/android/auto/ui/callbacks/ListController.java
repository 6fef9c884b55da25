package ru.weltelor.android.auto.ui.callbacks;

public interface ListController {

    void setRefreshing(boolean refreshing);

    void setPosition(int elId);

    void reload();

    void setListener(RefreshListener listener);

    interface RefreshListener {

        /**
         * Refresh callback separate from ContentView.refresh; it is registered through
         * setListener.
         */
        void onRefresh2();

    }

}
