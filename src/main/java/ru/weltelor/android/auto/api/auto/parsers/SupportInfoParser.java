/*
 * Makes the app-config response produce an ExtraInfo and adds the support-hours text from
 * "supportPhoneHours" to it after the base fields.
 */
package ru.weltelor.android.auto.api.auto.parsers;

import org.json.JSONObject;

import ru.weltelor.android.auto.model.objects.ExtraInfo;
import ru.weltelor.android.utils.library.mcc.api.info.AppConfig;
import ru.weltelor.android.utils.library.mcc.api.info.config.AppConfigResponse;

public final class SupportInfoParser extends AppConfigResponse {
    @Override
    protected final AppConfig createConfig() {
        // fillConfig casts the config to ExtraInfo, so this must return one.
        return new ExtraInfo();
    }

    @Override
    protected final void fillConfig(JSONObject jSONObject) {
        // Base fields are filled first, then the extra text is set.
        super.fillConfig(jSONObject);
        ((ExtraInfo) this.config).text = getString(jSONObject, "supportPhoneHours");
    }
}
