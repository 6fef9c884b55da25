/*
 * Gathers the feedback form values. The constructor sets only the four texts the user enters.
 */
package ru.weltelor.android.utils.library.mcc.api.feedback;

/**
 * Данные формы обратной связи.
 */
public final class FeedbackData {

    /** true, если автор авторизован; тогда отправляется и userId */
    public boolean authorized;
    /**
     * Null until it is set; the existing comment on authorized says when it is sent.
     */
    public String userId;
    public String author;
    public String email;
    public String phone;
    public String description;
    /** форм-фактор: 1 - телефон, 2 - большой экран */
    public int deviceType = 1;
    /** JSON со сведениями об устройстве */
    public String deviceInfo;
    /** uuid сессии выгрузки файлов */
    public String uuid;
    /** ключи выгруженных файлов в порядке показа */
    public String[] fileKeys = new String[0];

    public FeedbackData(final String author, final String email, final String phone, final String description) {
        this.author = author;
        this.email = email;
        this.phone = phone;
        this.description = description;
    }
}
