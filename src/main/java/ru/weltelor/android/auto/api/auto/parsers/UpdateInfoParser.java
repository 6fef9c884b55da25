/*
 * On errorCode 0, copies "prolonged" into updateInfo.start and "updated" into updateInfo.end.
 */
package ru.weltelor.android.auto.api.auto.parsers;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.model.objects.Span;
import ru.weltelor.android.utils.library.api.response.BaseResponse;

public final class UpdateInfoParser extends BaseResponse {
    public Span updateInfo = new Span();

    @Override
    public final void parse(JSONObject jSONObject) throws JSONException {
        super.parse(jSONObject);
        if (this.errorCode == 0) {
            // Each bound is set only when its key exists; a present non-numeric value gives 0, and
            // an absent one keeps the Span default.
            if (jSONObject.has("prolonged")) {
                this.updateInfo.start = jSONObject.optLong("prolonged");
            }
            if (jSONObject.has("updated")) {
                this.updateInfo.end = jSONObject.optLong("updated");
            }
        }
    }
}
