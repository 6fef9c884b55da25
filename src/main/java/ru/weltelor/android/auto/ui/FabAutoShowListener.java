/*
 * Re-shows a FloatingActionButton as soon as it finishes hiding when pendingShow is set, clearing
 * the flag so one request gives at most one show.
 */
package ru.weltelor.android.auto.ui;

import android.support.design.widget.FloatingActionButton;

public final class FabAutoShowListener extends FloatingActionButton.OnVisibilityChangedListener {

    public boolean pendingShow = false;

    @Override
    public final void onShown(FloatingActionButton view) {
        pendingShow = false;
    }

    @Override
    public final void onHidden(FloatingActionButton fab) {
        if (pendingShow) {
            fab.show();
            pendingShow = false;
        }
    }
}
