package ru.weltelor.android.utils.library.mcc.app.task;

import ru.weltelor.android.utils.library.mcc.api.file.FileApi;

/**
 * Argument holder read directly by FileSaveTask through its package-private fields.
 */
public final class FileSaveParams
{
    FileApi fileApi;
    String path;
    String name;
    FileSaveListener listener;

    /**
     * Constructor
     * @param fileApi File API
     * @param path File path
     * @param name File name
     * @param listener Callback
     * */
    public FileSaveParams(FileApi fileApi,
                          final String path,
                          final String name,
                          final FileSaveListener listener)
    {
        this.fileApi = fileApi;
        this.path = path;
        this.name = name;
        this.listener = listener;
    }

    /**
     * Callback interface
     * */
    public interface FileSaveListener
    {
        void onSaved(String path, String name);
        void onFileError(String path, String name, int responseCode);
    }
}
