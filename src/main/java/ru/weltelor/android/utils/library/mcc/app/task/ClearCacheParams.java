/*
 * Carries a ServicesLoader and a ClearCacheListener to ClearCacheTask; the fields are
 * package-private, so the task in this package reads them directly.
 */
package ru.weltelor.android.utils.library.mcc.app.task;

import ru.weltelor.android.utils.library.mcc.app.ServicesLoader;

/**
 * Arguments for ClearCacheTask. cache.load() runs on the background thread.
 */
public final class ClearCacheParams
{
    ServicesLoader cache;
    ClearCacheListener listener;

    public ClearCacheParams(ServicesLoader cache, final ClearCacheListener listener)
    {
        this.cache = cache;
        this.listener = listener;
    }

    public interface ClearCacheListener
    {
        void onCleared();
    }
}
