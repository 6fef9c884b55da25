package ru.weltelor.android.auto.ui.callbacks;

public interface ListController {

    void setRefreshing(boolean refreshing);

    void setPosition(int elId);

    void reload();

    void setListener(RefreshListener listener);

    interface RefreshListener {

        /**
         * Called on every change of the drawer's state; it is registered through setListener.
         */
        void onDrawerStateChanged();

    }

}
