/*
 * Shows a toast only if the same message id was not shown within the interval, 5000 ms by default,
 * remembering per id when it last appeared.
 */
package ru.weltelor.android.utils.library;

import android.widget.Toast;

import java.util.HashMap;

public final class ToastThrottle {

    private HashMap<Integer, Long> lastShown;
    private int intervalMillis;

    public ToastThrottle() {
        this(5000);
    }

    public ToastThrottle(int intervalMillis) {
        this.intervalMillis = intervalMillis;
        lastShown = new HashMap<Integer, Long>();
    }

    public boolean showThrottled(Toast toast, int messageId) {
        // An unseen id counts as shown at 0, so it passes; example: shown at 10000 with a 5000 ms
        // interval, a call at 14000 is skipped.
        Long at = lastShown.containsKey(messageId) ? lastShown.get(messageId) : 0;
        long showAt = at + intervalMillis;
        long current = System.currentTimeMillis();

        boolean visible = current >= showAt;
        if (visible) {
            toast.show();
            lastShown.put(messageId, current);
        }

        return visible;
    }

}
