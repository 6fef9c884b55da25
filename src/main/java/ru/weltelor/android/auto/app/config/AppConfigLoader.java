/*
 * Adapts the library ConfigLoader to this app. It parses remote info into ExtraInfo with
 * SupportInfoParser and allows remote loading only while the device is online. It also builds the
 * built-in fallback config from constants and string resources. The force flag follows the
 * large-screen check, and the version code comes from the stored app version.
 */
package ru.weltelor.android.auto.app.config;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.parsers.SupportInfoParser;
import ru.weltelor.android.auto.model.objects.ExtraInfo;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.utils.library.mcc.api.info.InfoApi;
import ru.weltelor.android.utils.library.mcc.app.AppPreferences;
import ru.weltelor.android.utils.library.mcc.app.ConfigLoader;

public final class AppConfigLoader extends ConfigLoader<ExtraInfo>
{
    public AppConfigLoader(@NonNull InfoApi infoApi, @NonNull AppPreferences appPreferences)
    {
        super(infoApi, appPreferences, new SupportInfoParser());
    }

    @Override
    protected final boolean isRemoteEnabled()
    {
        return App.getNetworkChecker().isOnline();
    }

    @Override
    protected final void setDefault()
    {
        Context context = App.getContext();
        ExtraInfo config = new ExtraInfo();
        // fallback is assigned before any field is filled, so it refers to this same object, and
        // the setters below complete it.
        fallback = config;

        config.setDomain("carsportal.example");
        String siteUrl = "http://carsportal.example/";
        // The site, region, register and forgot URLs pass through App.qualifyUrl. The share URL at
        // the end is used exactly as formatted.
        siteUrl = App.qualifyUrl(siteUrl);
        config.setSiteUrl(siteUrl);

        config.setRegionDomain("cityportal.example");
        siteUrl = "http://cityportal.example/";
        siteUrl = App.qualifyUrl(siteUrl);
        config.setRegionDomainUrl(siteUrl);

        config.setCityCode("0010010220000010000000");
        config.setCityName("Челябинск");
        config.setRegionName("Челябинская область");

        config.setSupportPhone(context.getString(R.string.support_phone));
        config.setSupportPhoneFriendly(context.getString(R.string.support_phone_friendly));

        config.setSupportEmail(context.getResources().getString(R.string.support_email));

        // The format argument fills the resource's placeholder with the region domain. The forgot
        // URL below is built the same way.
        String registerUrl = context.getString(R.string.register_url, "cityportal.example");
        registerUrl = App.qualifyUrl(registerUrl);
        config.setRegisterUrl(registerUrl);

        String forgetUrl = context.getString(R.string.forgot_url, "cityportal.example");
        forgetUrl = App.qualifyUrl(forgetUrl);
        config.setForgotUrl(forgetUrl);

        String shareAppUrl = context.getString(R.string.app_share_url, "74");
        config.setShareUrl(shareAppUrl);
    }

    public final void logConfig()
    {
        // Logs under a fixed tag through the api object that the base loader holds.
        api.log("Mcc_Info_AppConfig");
    }

    @Override
    protected final boolean isForced()
    {
        return App.isLargeScreen();
    }

    @Override
    protected final int getVersionCode()
    {
        return App.getVersionPreferences().getAppVersion();
    }
}
