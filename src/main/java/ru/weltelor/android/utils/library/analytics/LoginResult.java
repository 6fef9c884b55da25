/*
 * Holds whether a sign-in succeeded and the method it used.
 */
package ru.weltelor.android.utils.library.analytics;

/**
 * Outcome of a sign-in attempt as trackers report it.
 */
public class LoginResult {
    public boolean success;
    public String method;
}
