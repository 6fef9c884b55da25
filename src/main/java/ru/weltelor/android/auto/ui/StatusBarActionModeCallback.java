/*
 * On API 21 and above, swaps the window's status bar color while an action mode is open and
 * restores the saved color 400 ms after it ends. Subclasses supply the window and the color. The
 * saved color is shared between the two callbacks, so onCreateActionMode must run before
 * onDestroyActionMode for the restore to use a real value.
 */
package ru.weltelor.android.auto.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.Window;

public abstract class StatusBarActionModeCallback implements ActionMode.Callback {
    private int savedStatusBarColor;

    public abstract int getStatusBarColor();

    public abstract Window getWindow();

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (Build.VERSION.SDK_INT >= 21) {
            // The current color is saved before it is overwritten, so it can be restored later.
            this.savedStatusBarColor = getWindow().getStatusBarColor();
            getWindow().setStatusBarColor(getStatusBarColor());
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            final Window window2 = window;
            // The restore is posted with a 400 ms delay on a Handler tied to the calling thread's
            // looper, using the window captured at destroy time.
            new Handler().postDelayed(new Runnable() {
                @Override
                @SuppressLint({"NewApi"})
                public final void run() {
                    window2.setStatusBarColor(StatusBarActionModeCallback.this.savedStatusBarColor);
                }
            }, 400);
        }
    }
}
