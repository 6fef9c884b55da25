/*
 * The extended profile. Texts default to empty; the three images stay null until they are set.
 */
package ru.weltelor.android.utils.library.authorization.session;

/**
 * Расширенный профиль пользователя
 */
public final class Profile {
    public String firstName = "";
    public String midName = "";
    public String lastName = "";
    public String birthday = "";
    public long gender;
    public Image avatar;
    public Image smallAvatar;
    public Image photo;
}
