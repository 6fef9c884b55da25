/*
 * The result of authorization that AuthParser fills.
 */
package ru.weltelor.android.utils.library.authorization.session;

/**
 * Данные авторизации: статус, авторизационный ключ и id пользователя
 */
public final class AuthData {
    /** 0 при успешной авторизации, иначе код ошибки */
    public long status;
    /**
     * Empty rather than null until a successful answer sets them.
     */
    public String token = "";
    public String userId = "";
}
