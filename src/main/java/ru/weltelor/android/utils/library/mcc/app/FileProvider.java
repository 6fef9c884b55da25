package ru.weltelor.android.utils.library.mcc.app;

import java.io.File;

/**
 * Интерфейс для получения файла.
 */
public interface FileProvider {

    /**
     * Коллбэк для получения файла.
     *
     * @return файл
     */
    File getFile();
}
