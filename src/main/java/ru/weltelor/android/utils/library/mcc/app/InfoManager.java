package ru.weltelor.android.utils.library.mcc.app;

import java.io.File;
import java.util.Observable;

import ru.weltelor.android.utils.library.DateUtils;
import ru.weltelor.android.utils.library.TaskUtils;
import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.progress.ProgressCallback;
import ru.weltelor.android.utils.library.api.response.ApiResponse;
import ru.weltelor.android.utils.library.api.response.ResponseHandler;
import ru.weltelor.android.utils.library.mcc.api.ResultCode;
import ru.weltelor.android.utils.library.mcc.api.feedback.FeedbackApi;
import ru.weltelor.android.utils.library.mcc.api.feedback.FeedbackData;
import ru.weltelor.android.utils.library.mcc.api.file.FileApi;
import ru.weltelor.android.utils.library.mcc.api.file.FileError;
import ru.weltelor.android.utils.library.mcc.api.info.InfoApi;
import ru.weltelor.android.utils.library.mcc.api.info.response.ResponseTermOfUse;
import ru.weltelor.android.utils.library.mcc.app.task.DownloadParams;
import ru.weltelor.android.utils.library.mcc.app.task.DownloadTask;
import ru.weltelor.android.utils.library.mcc.app.task.FetchTermOfUseParams;
import ru.weltelor.android.utils.library.mcc.app.task.FetchTermOfUseTask;
import ru.weltelor.android.utils.library.mcc.app.task.FileSaveParams;
import ru.weltelor.android.utils.library.mcc.app.task.FileSaveTask;
import ru.weltelor.android.utils.library.mcc.app.task.SendRequestArgs;
import ru.weltelor.android.utils.library.mcc.app.task.SendRequestTask;

/**
 * Работает с методами модулей MCC: загружает условия использования, отсылает обратную связь,
 * выгружает файлы на сервер и сохраняет сведения о них.
 */
public final class InfoManager {

    protected FileApi fileApi;
    protected FeedbackApi feedbackApi;
    protected InfoApi infoApi;
    protected SendRequestTask sendRequestTask;
    protected FileSaveTask fileSaveTask;
    protected DownloadTask downloadTask;
    protected FetchTermOfUseTask fetchTermsTask;

    protected ConfigNotifier configNotifier;
    protected FileUploadNotifier fileUploadNotifier;
    protected UploadNotifier uploadNotifier;
    protected TermsNotifier termsNotifier;

    protected ConfigCallback configCallback;
    protected FileUploadCallback fileUploadCallback;
    protected UploadCallback uploadCallback;
    protected TermsCallback termsCallback;

    protected ApiExecutor executor;
    protected AppPreferences preferences;

    /**
     * Конструктор.
     */
    public InfoManager(final AppPreferences pPreferences, final ApiExecutor pExecutor) {
        preferences = pPreferences;
        // A null executor is replaced by one built with a ResponseVerifier. All three APIs below
        // share the same executor.
        if (pExecutor != null) {
            executor = pExecutor;
        } else {
            executor = new ApiExecutor(new ResponseVerifier());
        }

        // АПИ
        fileApi = new FileApi(executor);
        feedbackApi = new FeedbackApi(executor);
        infoApi = new InfoApi(executor);

        // Нотификаторы
        configNotifier = new ConfigNotifier();
        fileUploadNotifier = new FileUploadNotifier();
        uploadNotifier = new UploadNotifier();
        termsNotifier = new TermsNotifier();

        // Коллбэки
        configCallback = new ConfigCallback();
        fileUploadCallback = new FileUploadCallback();
        uploadCallback = new UploadCallback();
        termsCallback = new TermsCallback();
    }

    /**
     * @return нотификатор результата отсылки обратной связи
     */
    public final ConfigNotifier getConfigNotifier() {
        // The getters always return the same instances created in the constructor, so observers
        // added once keep receiving results. ConfigCallback notifies this one after sendFeedback.
        return configNotifier;
    }

    /**
     * @return нотификатор результата выгрузки файла
     */
    public final FileUploadNotifier getFileUploadNotifier() {
        return fileUploadNotifier;
    }

    /**
     * @return нотификатор результата сохранения сведений о файле
     */
    public final UploadNotifier getUploadNotifier() {
        return uploadNotifier;
    }

    /**
     * @return нотификатор условий использования
     */
    public final TermsNotifier getTermsNotifier() {
        return termsNotifier;
    }

    /**
     * @return true, пока не завершится отсылка обратной связи
     */
    public final boolean isLoadingConfig() {
        // This reports the state of sendRequestTask, the same task that sendFeedback guards.
        return TaskUtils.isRunning(sendRequestTask);
    }

    /**
     * @return true, пока не завершится загрузка условий использования
     */
    public final boolean isLoadingTermsOfUse() {
        return TaskUtils.isRunning(fetchTermsTask);
    }

    /**
     * Стартует отсылку обратной связи.
     *
     * @param pFeedbackData данные обратной связи
     * @return true, если отсылка была запущена
     */
    public final boolean sendFeedback(final FeedbackData pFeedbackData) {
        final boolean result;
        // Only one feedback send runs at a time. A call made while one runs returns false and
        // drops the data.
        if (!TaskUtils.isRunning(sendRequestTask)) {
            result = true;
            sendRequestTask = new SendRequestTask();
            // The result comes back through configCallback, which clears sendRequestTask and
            // notifies configNotifier.
            sendRequestTask.execute(new SendRequestArgs(feedbackApi, pFeedbackData, configCallback));
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Стартует закачку файла.
     *
     * @param pTicketId  идентификатор
     * @param pFileName  имя файла
     * @param pResultDir файл
     * @param pListener  обработчик прогресса загрузки
     * @param pProvider  предоставитель файла для загрузки
     * @return true, если закачка была запущена
     */
    public final boolean download(final int pTicketId, final String pFileName, final File pResultDir, final ProgressCallback pListener,
            final FileProvider pProvider) {
        final boolean result;
        // Only one download runs at a time. Results go through fileUploadCallback to
        // fileUploadNotifier.
        if (!TaskUtils.isRunning(downloadTask)) {
            result = true;
            downloadTask = new DownloadTask();
            downloadTask.execute(new DownloadParams(fileApi, pTicketId, pFileName, pResultDir, pListener, pProvider, fileUploadCallback));
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Отменяет текущую закачку файла.
     */
    public final void cancelUpload() {
        // This does nothing when no download runs. Requests are cancelled by tag first, then the
        // task itself. "Mcc_File_Upload" has to equal the upload request's tag for the network
        // part to stop.
        if (TaskUtils.isRunning(downloadTask)) {
            fileApi.cancelRequests("Mcc_File_Upload");
            downloadTask.cancel(false);
        }
    }

    /**
     * Сохраняет сведения о файле, который выгрузился на сервер.
     *
     * @param pFile путь до файла на сервере
     * @param pExt  расширение
     * @return true, если начали событие сохранения файла
     */
    public final boolean saveFile(final String pFile, final String pExt) {
        final boolean result;
        // Only one save runs at a time. Results go through uploadCallback to uploadNotifier.
        if (!TaskUtils.isRunning(fileSaveTask)) {
            result = true;
            fileSaveTask = new FileSaveTask();
            fileSaveTask.execute(new FileSaveParams(fileApi, pFile, pExt, uploadCallback));
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Загружает условия использования.
     *
     * @param pVersion версия
     * @return true, если загрузка была запущена
     */
    public final boolean loadTermsOfUse(final int pVersion) {
        final boolean result;
        // Only one terms load runs at a time. A new TermsOfUseCallback stores the response for
        // each call, and termsCallback reports the result.
        if (!TaskUtils.isRunning(fetchTermsTask)) {
            result = true;
            fetchTermsTask = new FetchTermOfUseTask();
            fetchTermsTask.execute(new FetchTermOfUseParams(infoApi, pVersion, new TermsOfUseCallback(), termsCallback));
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Отменяет загрузку условий использования.
     */
    public final void cancelTermsOfUse() {
        // The order is the same as in cancelUpload: requests tagged "Mcc_Info_TermsOfUse" are
        // cancelled first, then the task.
        if (TaskUtils.isRunning(fetchTermsTask)) {
            infoApi.cancelRequests("Mcc_Info_TermsOfUse");
            fetchTermsTask.cancel(false);
        }
    }

    /**
     * Преобразует код результата API в код состояния.
     */
    public static int toStatusCode(final ResultCode code) {
        // For example, OK gives 0, FILE_NOT_FOUND gives -3 and any other code gives -1. 0 is also
        // the success code the callbacks report. A null code throws NullPointerException in the
        // switch.
        switch (code) {
            case OK:
                return 0;
            case FILE_NOT_FOUND:
                return -3;
            default:
                return -1;
        }
    }

    /**
     * Результат отсылки обратной связи.
     */
    public final class ConfigResult {

        /**
         * resultCode is 0 on success; otherwise it is the code the task reported.
         */
        public int resultCode;

        public ConfigResult(final int pResultCode) {
            resultCode = pResultCode;
        }
    }

    /**
     * Результат выгрузки файла на сервер.
     */
    public final class FileUploadResult {

        /**
         * When onError is called, path carries the error message and error is null.
         */
        public String path;
        public FileError error;
        public int resultCode;

        public FileUploadResult(final String pPath, final FileError pError, final int pResultCode) {
            path = pPath;
            error = pError;
            resultCode = pResultCode;
        }
    }

    /**
     * Результат сохранения информации о загруженном файле.
     */
    public final class UploadResult {

        public String path;
        private String name;
        public int resultCode;

        public UploadResult(final String pPath, final String pName, final int pResultCode) {
            path = pPath;
            name = pName;
            resultCode = pResultCode;
        }
    }

    /**
     * Результат загрузки условий использования.
     */
    public final class TermsResult {

        private String termsOfUse;
        public int resultCode;

        public TermsResult(final String pTerms, final int pResultCode) {
            termsOfUse = pTerms;
            resultCode = pResultCode;
        }
    }

    /**
     * Нотификатор результата отсылки обратной связи.
     */
    public final class ConfigNotifier extends Observable {

        /**
         * Observable.setChanged is protected in java.util. Overriding it in this package lets
         * InfoManager call it, and notifyObservers sends nothing unless setChanged was called
         * first.
         */
        @Override
        protected final void setChanged() {
            super.setChanged();
        }
    }

    /**
     * Нотификатор результатов закачки файла.
     */
    public final class FileUploadNotifier extends Observable {

        /**
         * The override exists for the same reason as in ConfigNotifier.
         */
        @Override
        protected final void setChanged() {
            super.setChanged();
        }
    }

    /**
     * Нотификатор результатов сохранения сведений о файле.
     */
    public final class UploadNotifier extends Observable {

        /**
         * The override exists for the same reason as in ConfigNotifier.
         */
        @Override
        protected final void setChanged() {
            super.setChanged();
        }
    }

    /**
     * Нотификатор для загрузки условий использования.
     */
    public final class TermsNotifier extends Observable {

        /**
         * The override exists for the same reason as in ConfigNotifier.
         */
        @Override
        protected final void setChanged() {
            super.setChanged();
        }
    }

    /**
     * Коллбэк отсылки обратной связи.
     */
    public final class ConfigCallback implements SendRequestArgs.SendRequestListener {

        @Override
        public final void onSuccess() {
            // 0 means success, the same value toStatusCode gives for OK.
            notifyResult(0);
        }

        @Override
        public final void onError(final int pErrorCode) {
            notifyResult(pErrorCode);
        }

        /**
         * Оповещает подписчиков о результате отсылки обратной связи.
         *
         * @param pStatusCode статус
         */
        private void notifyResult(final int pStatusCode) {
            // The task field is cleared before observers run, so observers reacting to the result
            // no longer find the finished task in it.
            sendRequestTask = null;
            configNotifier.setChanged();
            configNotifier.notifyObservers(new ConfigResult(pStatusCode));
        }
    }

    /**
     * Коллбэк для получения загруженного на сервер файла.
     */
    public final class FileUploadCallback implements DownloadParams.DownloadListener {

        @Override
        public final void onSuccess(final String file, final FileError error) {
            notifyResult(file, error, 0);
        }

        @Override
        public final void onError(final String message, final int statusCode) {
            // The message goes into the path slot with no FileError.
            notifyResult(message, null, statusCode);
        }

        /**
         * Оповещает подписчиков о результате загрузки файла.
         *
         * @param file       путь до файла
         * @param error      данные о файле
         * @param statusCode код состояния
         */
        private void notifyResult(final String file, final FileError error, final int statusCode) {
            // This clears downloadTask before notifying, for the same reason as in ConfigCallback.
            downloadTask = null;
            fileUploadNotifier.setChanged();
            fileUploadNotifier.notifyObservers(new FileUploadResult(file, error, statusCode));
        }
    }

    /**
     * Коллбэк для получения обработанного на сервере файла.
     */
    public final class UploadCallback implements FileSaveParams.FileSaveListener {

        @Override
        public final void onSaved(final String path, final String ext) {
            notifyResult(path, ext, 0);
        }

        @Override
        public final void onFileError(final String path, final String ext, final int errorCode) {
            notifyResult(path, ext, errorCode);
        }

        /**
         * Оповещает подписчиков о результате сохранения файла.
         *
         * @param pPath   путь на сервере
         * @param pExt    расширение файла
         * @param pResult код ошибки
         */
        private void notifyResult(final String pPath, final String pExt, final int pResult) {
            // This clears fileSaveTask before notifying, for the same reason as in ConfigCallback.
            fileSaveTask = null;
            uploadNotifier.setChanged();
            uploadNotifier.notifyObservers(new UploadResult(pPath, pExt, pResult));
        }
    }

    /**
     * Обработчик ответа с условиями использования для сохранения данных.
     */
    private final class TermsOfUseCallback implements ResponseHandler {

        @Override
        public final void onResponse(final ApiResponse response) {
            final ResponseTermOfUse httpResponse = (ResponseTermOfUse) response;
            // The constructor accepts a null preferences. In that case the terms and the timestamp
            // are not stored, but observers are still notified through termsCallback.
            if (preferences != null) {
                preferences.setTermsOfUse(httpResponse.termsOfUse);
                // The terms are stored first, then the timestamp under "terms_of_use_last_update".
                preferences.getPolicy().setLastUpdate("terms_of_use_last_update", "", DateUtils.currentCalendar());
            }
        }
    }

    /**
     * Коллбэк загрузки условий использования.
     */
    public final class TermsCallback implements FetchTermOfUseParams.FetchTermOfUseListener {

        @Override
        public final void onSuccess(final String termsOfUse) {
            notifyResult(termsOfUse, 0);
        }

        @Override
        public final void onError(final int statusCode) {
            // On error, observers receive null terms together with the status code.
            notifyResult(null, statusCode);
        }

        /**
         * Оповещает подписчиков о результате загрузки условий использования.
         *
         * @param termsOfUse пользовательское соглашение
         * @param statusCode код состояния
         */
        private void notifyResult(final String termsOfUse, final int statusCode) {
            // This clears fetchTermsTask before notifying, for the same reason as in
            // ConfigCallback.
            fetchTermsTask = null;
            termsNotifier.setChanged();
            termsNotifier.notifyObservers(new TermsResult(termsOfUse, statusCode));
        }
    }
}
