package ru.weltelor.android.auto.ui.views;

import android.support.design.widget.FloatingActionButton;

/**
 * Runnable that hides the given button when run, for example when posted to a view.
 */
public final class FloatingActionPanel$1 implements Runnable {
    final FloatingActionPanel panel;
    final FloatingActionButton button;

    public FloatingActionPanel$1(FloatingActionPanel panel, FloatingActionButton button) {
        this.panel = panel;
        this.button = button;
    }

    @Override
    public final void run() {
        button.hide();
    }
}
