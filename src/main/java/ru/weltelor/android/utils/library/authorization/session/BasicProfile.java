/*
 * The profile that ProfileParser fills. Texts default to empty and numbers to 0.
 */
package ru.weltelor.android.utils.library.authorization.session;

/**
 * Общий профиль пользователя
 */
public final class BasicProfile {
    public long userId;
    public String firstName = "";
    public String midName = "";
    public String lastName = "";
    public String birthday = "";
    public long gender;
}
