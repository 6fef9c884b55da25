/*
 * Holds what the upload answer returned for one file.
 */
package ru.weltelor.android.utils.library.mcc.api.file;

/**
 * Сведения о выгруженном файле: ключ, uuid сессии выгрузки, адреса файла и превью.
 */
public class FileError {

    public String key;
    public String uuid;
    public String url;
    public String urlThumb;
}
