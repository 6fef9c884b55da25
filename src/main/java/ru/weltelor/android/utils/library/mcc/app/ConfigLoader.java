/*
 * Specializes CacheLoader for an AppConfig. The local cache is the raw body of the last config
 * reply, kept in AppPreferences, and its freshness is judged by the "config_last_update" stamp. A
 * fetch goes through InfoApi.getAppConfig, and on a reply ConfigResponseHandler writes both the
 * body and the stamp so that the next load() can take the local branch. merge fills any of twelve
 * empty text fields from the defaults. Subclasses still supply the defaults, the remote switch,
 * the version code and the forced flag.
 */
package ru.weltelor.android.utils.library.mcc.app;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONObject;

import ru.weltelor.android.utils.library.DateUtils;
import ru.weltelor.android.utils.library.api.response.ApiResponse;
import ru.weltelor.android.utils.library.api.response.ResponseHandler;
import ru.weltelor.android.utils.library.api.response.SimpleResponse;
import ru.weltelor.android.utils.library.mcc.api.info.AppConfig;
import ru.weltelor.android.utils.library.mcc.api.info.InfoApi;
import ru.weltelor.android.utils.library.mcc.api.info.config.AppConfigResponse;

/**
 * Загрузчик конфигурационной информации приложения. Если данные не получены после запроса - остаются умолчания.
 */
public abstract class ConfigLoader<T extends AppConfig> extends CacheLoader {

    protected InfoApi api;
    protected AppPreferences storage;
    /**
     * The same parser turns both cached JSON and remote replies into the config type T.
     */
    protected AppConfigResponse<T> parser;

    /**
     * Конструктор.
     *
     * @param pApi     API из модуля мсс
     * @param pStorage хранилище конфигурации
     * @param pParser  парсер ответа
     */
    public ConfigLoader(@NonNull final InfoApi pApi, @NonNull final AppPreferences pStorage, @NonNull final AppConfigResponse<T> pParser) {
        api = pApi;
        storage = pStorage;
        parser = pParser;
    }

    /**
     * @return код версии приложения для запроса конфигурации
     */
    protected abstract int getVersionCode();

    @Override
    public final void merge(final Object loaded, final Object fallback) {
        // The base class is raw, so values arrive as Object and are cast; anything other than an
        // AppConfig throws ClassCastException. Each of the twelve text fields counts as missing
        // when it is null or empty, and a missing field is copied from the default. For example, a
        // loaded config with a site URL but an empty support phone keeps its site URL and takes
        // the default phone.
        final AppConfig config = (AppConfig) loaded;
        final AppConfig def = (AppConfig) fallback;

        if (TextUtils.isEmpty(config.getSupportEmail())) {
            config.setSupportEmail(def.getSupportEmail());
        }

        if (TextUtils.isEmpty(config.getSupportPhone())) {
            config.setSupportPhone(def.getSupportPhone());
        }

        if (TextUtils.isEmpty(config.getSiteUrl())) {
            config.setSiteUrl(def.getSiteUrl());
        }

        if (TextUtils.isEmpty(config.getMarketUrl())) {
            config.setMarketUrl(def.getMarketUrl());
        }

        if (TextUtils.isEmpty(config.getShareText())) {
            config.setShareText(def.getShareText());
        }

        if (TextUtils.isEmpty(config.getShareUrl())) {
            config.setShareUrl(def.getShareUrl());
        }

        if (TextUtils.isEmpty(config.getAboutUrl())) {
            config.setAboutUrl(def.getAboutUrl());
        }

        if (TextUtils.isEmpty(config.getFeedbackUrl())) {
            config.setFeedbackUrl(def.getFeedbackUrl());
        }

        if (TextUtils.isEmpty(config.getHelpUrl())) {
            config.setHelpUrl(def.getHelpUrl());
        }

        if (TextUtils.isEmpty(config.getPrivacyPolicyUrl())) {
            config.setPrivacyPolicyUrl(def.getPrivacyPolicyUrl());
        }

        if (TextUtils.isEmpty(config.getTermsOfUseUrl())) {
            config.setTermsOfUseUrl(def.getTermsOfUseUrl());
        }

        if (TextUtils.isEmpty(config.getRulesUrl())) {
            config.setRulesUrl(def.getRulesUrl());
        }
    }

    @Override
    public final boolean isComplete(final Object loaded) {
        final AppConfig config = (AppConfig) loaded;
        // Checks the same twelve fields as merge. If a field were dropped here but kept there,
        // load() would treat a config lacking that field as complete and skip merging it.
        return !TextUtils.isEmpty(config.getSupportEmail())
               && !TextUtils.isEmpty(config.getSupportPhone())
               && !TextUtils.isEmpty(config.getSiteUrl())
               && !TextUtils.isEmpty(config.getMarketUrl())
               && !TextUtils.isEmpty(config.getShareText())
               && !TextUtils.isEmpty(config.getShareUrl())
               && !TextUtils.isEmpty(config.getAboutUrl())
               && !TextUtils.isEmpty(config.getFeedbackUrl())
               && !TextUtils.isEmpty(config.getHelpUrl())
               && !TextUtils.isEmpty(config.getPrivacyPolicyUrl())
               && !TextUtils.isEmpty(config.getTermsOfUseUrl())
               && !TextUtils.isEmpty(config.getRulesUrl());
    }

    @Override
    protected final boolean hasLocalCache() {
        // True makes load() read the cached reply instead of fetching. The key must match the one
        // ConfigResponseHandler stamps.
        return storage.getPolicy().isUpToDate("config_last_update", "");
    }

    @Override
    protected final void loadLocal() {
        try {
            final String cached = storage.getConfigResponse();
            // If nothing is cached, or the JSON fails to parse and the error is caught below,
            // value is left unchanged. load() then falls back to the defaults if value is still
            // null.
            if (!TextUtils.isEmpty(cached)) {
                parser.parseJson(new JSONObject(cached));
                value = parser.getConfig();
            }
        } catch (final Exception e) {
            new StringBuilder("Can't load local config: ").append(e.getMessage());
        }
    }

    @Override
    protected final void fetchRemote() {
        try {
            // isForced selects 2 instead of 1 for the first argument. If the call throws, value
            // keeps its previous content, and load() tries the local cache when that content is
            // null.
            value = api.getAppConfig(isForced() ? 2 : 1, getVersionCode(), parser, new ConfigResponseHandler());
        } catch (final MccApiException e) {
            new StringBuilder("Configurations instantiate problem: ").append(e.getMessage());
        } catch (final Exception e) {
            new StringBuilder("Configurations instantiate problem: ").append(e.getMessage());
        }
    }

    /**
     * @return true, если запрос конфигурации нужно выполнить с параметром 2 вместо 1
     */
    protected abstract boolean isForced();

    /**
     * Обработчик ответа с конфигурацией для сохранения данных.
     */
    private final class ConfigResponseHandler implements ResponseHandler {

        @Override
        public final void onResponse(final ApiResponse response) {
            // The cast relies on the config reply being a SimpleResponse. The body is stored
            // before the stamp, so a failed read leaves the stamp unchanged.
            final SimpleResponse httpResponse = (SimpleResponse) response;
            try {
                storage.setConfigResponse(httpResponse.readBody());
                storage.getPolicy().setLastUpdate("config_last_update", "", DateUtils.currentCalendar());
            } catch (final IOException e) {
                new StringBuilder("Can't save response data: ").append(e.getMessage());
            }
        }
    }
}
