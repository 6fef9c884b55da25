/*
 * Reports whether an active network is connected and, on request, shows an offline toast at most
 * once per throttle interval, tracking the last toast time in this instance.
 */
package ru.weltelor.android.utils.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.GregorianCalendar;

public final class NetworkChecker {

    private long lastToastTime;
    private int intervalMillis;
    private Context context;

    public NetworkChecker(Context context, int throttleTime) {
        this.context = context;
        this.intervalMillis = throttleTime;
        // Starting at 0 lets the first offline check with notify show the toast at once.
        this.lastToastTime = 0;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo i = cm.getActiveNetworkInfo();
        return i != null && i.isConnected();
    }

    public boolean checkConnection(boolean notify) {
        boolean online = isOnline();
        if (!online && notify) {
            GregorianCalendar current = DateUtils.currentCalendar();
            long epochMillis = current.getTimeInMillis();
            // Example: with interval 3000 and a toast at 10000 ms, the next one appears no earlier
            // than 13000 ms.
            if (epochMillis - lastToastTime >= intervalMillis) {
                lastToastTime = epochMillis;
                Toast.makeText(context, R.string.offline, Toast.LENGTH_LONG).show();
            }
        }

        return online;
    }

}
