/*
 * Gives access to a floating action panel, a floating action button and a FabAutoShowListener
 * tracker, so callers can drive them together.
 */
package ru.weltelor.android.auto.ui.callbacks;

import android.support.design.widget.FloatingActionButton;

import ru.weltelor.android.auto.ui.FabAutoShowListener;
import ru.weltelor.android.auto.ui.views.FloatingActionPanel;

/**
 * Хост для FloatingActionPanel и FloatingActionButton
 */
public interface FabHost {
    FloatingActionPanel getPanel();
    FloatingActionButton getFab();

    FabAutoShowListener getTracker();
}
