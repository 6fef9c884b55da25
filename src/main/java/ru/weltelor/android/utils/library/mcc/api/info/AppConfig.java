/*
 * Holds the app configuration as plain values behind final accessors. Whoever reads the Info
 * module's answer fills it with the setters, and screens read it through the getters. Text fields
 * start empty and lastVersion starts at 0. None of the accessors check their value or synchronize,
 * so an instance shared across threads needs outside coordination. Because every accessor is
 * final, a subclass can add fields but cannot change how these are stored or read.
 */
package ru.weltelor.android.utils.library.mcc.api.info;

/**
 * Конфигурация приложения из модуля Info: домены, контакты поддержки, ссылки и сведения об обновлении.
 * Текстовые поля по умолчанию пустые.
 */
public class AppConfig {

    /** домен сайта */
    private String domain = "";
    /** адрес сайта */
    private String domainUrl = "";
    /** домен регионального портала */
    private String regionDomain = "";
    /** адрес регионального портала */
    private String regionDomainUrl = "";
    /** код города */
    private String cityCode = "";
    /** название города */
    private String cityName = "";
    /** название региона */
    private String regionName = "";
    /** телефон поддержки для показа */
    private String supportPhoneFriendly = "";
    /** телефон поддержки */
    private String supportPhone = "";
    /** e-mail поддержки */
    private String supportEmail = "";
    /** адрес регистрации */
    private String registerUrl = "";
    /** адрес восстановления пароля */
    private String forgotUrl = "";
    /** адрес сайта для перехода */
    private String siteUrl = "";
    /** адрес приложения в магазине */
    private String marketUrl = "";
    /** текст для «Поделиться» */
    private String shareText = "";
    /** ссылка на приложение для «Поделиться» */
    private String shareUrl = "";
    /** адрес страницы «О приложении» */
    private String aboutUrl = "";
    /** адрес обратной связи */
    private String feedbackUrl = "";
    /** адрес помощи */
    private String helpUrl = "";
    /** адрес политики конфиденциальности */
    private String privacyPolicyUrl = "";
    /** адрес условий использования */
    private String termsOfUseUrl = "";
    /** адрес правил */
    private String rulesUrl = "";
    /** код последней версии приложения */
    private long lastVersion;
    /** заголовок диалога обновления */
    private String updateTitle = "";
    /** текст диалога обновления */
    private String updateText = "";

    /**
     * Returns the stored reference as it is: an empty string until setDomain is called.
     */
    public final String getDomain() {
        return domain;
    }

    /**
     * Takes any value, null included, with no check. After setDomain(null), getDomain returns null
     * rather than the empty default, and the same holds for every text setter below.
     */
    public final void setDomain(final String domain) {
        this.domain = domain;
    }

    /**
     * The address is stored apart from the bare domain, and setting one leaves the other
     * unchanged.
     */
    public final void setDomainUrl(final String domainUrl) {
        this.domainUrl = domainUrl;
    }

    public final void setRegionDomain(final String regionDomain) {
        this.regionDomain = regionDomain;
    }

    public final void setRegionDomainUrl(final String regionDomainUrl) {
        this.regionDomainUrl = regionDomainUrl;
    }

    public final void setCityCode(final String cityCode) {
        this.cityCode = cityCode;
    }

    public final void setCityName(final String cityName) {
        this.cityName = cityName;
    }

    public final void setRegionName(final String regionName) {
        this.regionName = regionName;
    }

    /**
     * Fills only the display form of the phone; getSupportPhone still returns the value stored by
     * setSupportPhone.
     */
    public final void setSupportPhoneFriendly(final String supportPhoneFriendly) {
        this.supportPhoneFriendly = supportPhoneFriendly;
    }

    /**
     * Returns the plain support phone, not the display form.
     */
    public final String getSupportPhone() {
        return supportPhone;
    }

    public final void setSupportPhone(final String supportPhone) {
        this.supportPhone = supportPhone;
    }

    /**
     * An empty string until setSupportEmail is called.
     */
    public final String getSupportEmail() {
        return supportEmail;
    }

    public final void setSupportEmail(final String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public final String getRegisterUrl() {
        return registerUrl;
    }

    public final void setRegisterUrl(final String registerUrl) {
        this.registerUrl = registerUrl;
    }

    public final String getForgotUrl() {
        return forgotUrl;
    }

    public final void setForgotUrl(final String forgotUrl) {
        this.forgotUrl = forgotUrl;
    }

    public final String getSiteUrl() {
        return siteUrl;
    }

    public final void setSiteUrl(final String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /**
     * Empty until setMarketUrl is called; nothing here derives it from another field.
     */
    public final String getMarketUrl() {
        return marketUrl;
    }

    public final void setMarketUrl(final String marketUrl) {
        this.marketUrl = marketUrl;
    }

    public final String getShareText() {
        return shareText;
    }

    public final void setShareText(final String shareText) {
        this.shareText = shareText;
    }

    /**
     * shareText and shareUrl are stored separately; neither setter changes the other.
     */
    public final String getShareUrl() {
        return shareUrl;
    }

    public final void setShareUrl(final String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public final String getAboutUrl() {
        return aboutUrl;
    }

    public final void setAboutUrl(final String aboutUrl) {
        this.aboutUrl = aboutUrl;
    }

    public final String getFeedbackUrl() {
        return feedbackUrl;
    }

    public final void setFeedbackUrl(final String feedbackUrl) {
        this.feedbackUrl = feedbackUrl;
    }

    public final String getHelpUrl() {
        return helpUrl;
    }

    public final void setHelpUrl(final String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public final String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public final void setPrivacyPolicyUrl(final String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public final String getTermsOfUseUrl() {
        return termsOfUseUrl;
    }

    public final void setTermsOfUseUrl(final String termsOfUseUrl) {
        this.termsOfUseUrl = termsOfUseUrl;
    }

    public final String getRulesUrl() {
        return rulesUrl;
    }

    public final void setRulesUrl(final String rulesUrl) {
        this.rulesUrl = rulesUrl;
    }

    /**
     * 0 until setLastVersion is called. The value is a long, so a version code that overflows int
     * still fits.
     */
    public final long getLastVersion() {
        return lastVersion;
    }

    /**
     * Stores any long, negatives included, with no check against the other fields.
     */
    public final void setLastVersion(final long lastVersion) {
        this.lastVersion = lastVersion;
    }

    /**
     * updateTitle and updateText are independent of lastVersion; setting one field never changes
     * another.
     */
    public final String getUpdateTitle() {
        return updateTitle;
    }

    public final void setUpdateTitle(final String updateTitle) {
        this.updateTitle = updateTitle;
    }

    public final String getUpdateText() {
        return updateText;
    }

    public final void setUpdateText(final String updateText) {
        this.updateText = updateText;
    }
}
