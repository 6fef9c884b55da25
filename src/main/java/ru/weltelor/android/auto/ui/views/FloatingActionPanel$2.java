package ru.weltelor.android.auto.ui.views;

import android.support.design.widget.FloatingActionButton;

/**
 * Runnable that shows the given button when run, the counterpart of FloatingActionPanel$1.
 */
public final class FloatingActionPanel$2 implements Runnable {
    final FloatingActionPanel panel;
    final FloatingActionButton button;

    public FloatingActionPanel$2(FloatingActionPanel panel, FloatingActionButton button) {
        this.panel = panel;
        this.button = button;
    }

    @Override
    public final void run() {
        button.show();
    }
}
