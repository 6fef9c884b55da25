/*
 * Reads the terms-of-use text once the base class has parsed the response; the field holds the
 * text when errorCode is 0 and null on any error.
 */
package ru.weltelor.android.utils.library.mcc.api.info.config;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.api.parser.ApiResult;

/**
 * Парсер условий использования.
 */
public final class TermsOfUseParser extends ApiResult {

    public String termsOfUse;

    @Override
    public final void parseJson(final JSONObject json) throws JSONException {
        super.parseJson(json);
        termsOfUse = errorCode == 0 ? AppConfigResponse.getString(json, "termsOfUse") : null;
    }
}
