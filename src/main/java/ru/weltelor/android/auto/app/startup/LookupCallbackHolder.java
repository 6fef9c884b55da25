/*
 * Carries one LookupCallback as a single object, whose callback field is read by the lookup task
 * and invoked through onLookupFinished.
 */
package ru.weltelor.android.auto.app.startup;

public final class LookupCallbackHolder {
    LookupCallback callback = null;

    public LookupCallbackHolder(LookupCallback lookupCallback) {
        this.callback = lookupCallback;
    }

    public interface LookupCallback {
        void onLookupFinished();
    }
}
