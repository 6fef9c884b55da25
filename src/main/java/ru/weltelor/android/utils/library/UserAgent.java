package ru.weltelor.android.utils.library;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

public final class UserAgent {

    public String userAgent;

    /**
     * Creates a UserAgent string from the {@code user_agent} string resource,
     * filled with the client name, the packages, the app's version name and the API level.
     *
     * @param ctx    The Context necessary to obtain the client version string.
     * @param name    The client name.
     * @param packages Additional library packages.
     */
    public UserAgent(@NonNull Context ctx, @NonNull String name, @NonNull String packages) {
        String version;
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is expected to be found, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }

        int sdkVersion = Build.VERSION.SDK_INT;

        // Arguments fill the resource's placeholders in this order: name, packages, version, API
        // level.
        userAgent = ctx.getString(R.string.user_agent, name, packages, version, sdkVersion);
    }

}
