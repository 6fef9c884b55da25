/*
 * Holds only the executor passed to BaseApi and declares no requests of its own.
 */
package ru.weltelor.android.auto.api.auto;

import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.BaseApi;

public final class AutoSearchApi extends BaseApi {
    public AutoSearchApi(ApiExecutor executor) {
        super(executor);
    }
}
