/*
 * Turns an app-config JSON reply into a typed AppConfig. parseJson first lets ApiResult read the
 * status. On success it asks the subclass for a fresh object through createConfig and copies the
 * known keys into it with fillConfig. getConfig returns that object, or null after a non-zero
 * error code.
 */
package ru.weltelor.android.utils.library.mcc.api.info.config;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.api.parser.ApiResult;
import ru.weltelor.android.utils.library.mcc.api.info.AppConfig;

/**
 * записывает config после вызова json
 */
public abstract class AppConfigResponse<T extends AppConfig> extends ApiResult {

    protected T config;

    @Override
    public final void parseJson(final JSONObject json) throws JSONException {
        super.parseJson(json);
        // The config is replaced on every parse, so a failed parse after a good one clears the
        // earlier result instead of leaving stale data.
        if (errorCode == 0) {
            config = createConfig();
            fillConfig(json);
        } else {
            config = null;
        }
    }

    /**
     * заполнить настройки
     *
     * @param json api
     */
    protected void fillConfig(final JSONObject json) {
        // Missing or JSON-null keys become empty strings through getString, so every setter
        // receives a non-null value.
        config.setDomain(getString(json, "domain"));
        config.setDomainUrl(getString(json, "domainUrl"));
        config.setRegionDomain(getString(json, "regionDomain"));
        config.setRegionDomainUrl(getString(json, "regionDomainUrl"));
        config.setCityCode(getString(json, "cityCode"));
        config.setCityName(getString(json, "cityName"));
        config.setRegionName(getString(json, "regionName"));
        config.setSupportPhoneFriendly(getString(json, "supportPhoneFriendly"));
        config.setSupportPhone(getString(json, "supportPhone"));
        config.setSupportEmail(getString(json, "supportEmail"));
        config.setRegisterUrl(getString(json, "registerUrl"));
        config.setForgotUrl(getString(json, "forgotUrl"));
        config.setShareUrl(getString(json, "shareApplicationUrl"));
        // lastVersion is 0 when absent or null; optLong also returns 0 for a value it cannot read
        // as a number.
        config.setLastVersion(json.has("lastVersion") && !json.isNull("lastVersion") ? json.optLong("lastVersion") : 0L);
        config.setUpdateTitle(getString(json, "updateTitle"));
        config.setUpdateText(getString(json, "updateText"));
    }

    protected static String getString(final JSONObject json, final String name) {
        return (json.has(name) && !json.isNull(name)) ? json.optString(name) : "";
    }

    protected abstract T createConfig();

    public final T getConfig() {
        return config;
    }

}
