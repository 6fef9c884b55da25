/*
 * Base for loaders that run the subclass's fetchData on the background thread and wrap the outcome
 * in a TimedResult holding the response, an error code and a message. An unavailable service maps
 * to code -2, API errors keep their own code and message, and any other exception maps to -1 with
 * a default message.
 */
package ru.weltelor.android.auto.ui.loaders;

import android.content.Context;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.AutoApiException;
import ru.weltelor.android.auto.app.TimedResult;
import ru.weltelor.android.utils.library.api.response.RequestCancelledException;
import ru.weltelor.android.utils.library.api.response.ServiceUnavailableException;

public abstract class ApiResultLoader<B, R> extends ResultLoader {

    @Override
    public Object loadInBackground() {
        return buildResult();
    }

    public ApiResultLoader(Context context) {
        super(context);
    }

    private TimedResult<B, R> buildResult() {
        // Stays 0 on success; when an exception is caught, response stays null.
        long errorCode = 0;
        String errorMsg = "";
        R response = null;
        try {
            response = fetchData();
        } catch (ServiceUnavailableException e) {
            errorCode = -2;
            errorMsg = App.getUnavailableMessage();
        } catch (RequestCancelledException e) {
            // A cancelled request returns null rather than an error result.
            return null;
        } catch (AutoApiException e) {
            errorCode = e.errorCode;
            errorMsg = e.errorMessage;
        } catch (Exception e) {
            errorCode = -1;
            errorMsg = App.getDefaultErrorMessage();
        }

        return new TimedResult<B, R>(
                response,
                null,
                errorCode,
                errorMsg
        );
    }

    protected abstract R fetchData() throws Exception;


}
