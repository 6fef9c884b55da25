package ru.weltelor.android.auto.app.common;

/**
 * Created once by App.start beside the other services; no caller reads anything from it.
 */
public final class VersionStatus {
}
