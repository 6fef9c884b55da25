/*
 * One profile picture entry. Texts default to empty, numbers to 0.
 */
package ru.weltelor.android.utils.library.authorization.session;

/**
 * Изображение профиля: размеры, размер файла, MIME-тип и ссылка
 */
public final class Image {
    public long width;
    public long height;
    public long size;
    public String mime = "";
    public String url = "";
}
