package ru.weltelor.android.utils.library.mcc.api;

import java.util.HashMap;
import java.util.Map;

public enum ResultCode {

    OK(0),
    INTERNAL(1),
    VERSION_MISSED(2),
    INVALID_VERSION(3),
    FORM_FACTOR_NOT_SPECIFIED(4),
    USER_AGENT_NOT_SPECIFIED(5),
    VERSION_NOT_SPECIFIED(6),
    PLATFORM_NOT_SPECIFIED(7),
    UNKNOWN_USER_AGENT(8),

    /* Загрузить данные из обратной связи, модуль feedback */
    WRONG_USER_ID(1005),
    AUTHOR_NOT_SPECIFIED(1006),
    WRONG_EMAIL(1007),
    DESC_NOT_SPECIFIED(1008),
    INTERNAL_STORING_DATA(1009),
    WRONG_UUID(1010),
    NO_FILES_FOUND(1011),
    JSON_DEVICE_INFO(1013),

    /* Загрузить файл, модуль file */
    ID_NOT_SPECIFIED(1101),
    NOT_VALID_UUID(1102),
    WRONG_VALUE(1103),
    INTERNAL_STORING_FILE(1104),
    UPLOAD_UNKNOWN(1105),

    VERSION_CODE_NOT_SPECIFIED(1401),
    RUBRIC_NOT_SPECIFIED(1402), // Не указана рубрика
    SUBRUBRIC_NOT_SPECIFIED(1403), // Не указана подрубрика
    DEAL_NOT_SPECIFIED(1404), // Не указан тип отправляемой формы
    FORM_TYPE_NOT_SPECIFIED(1405), // Не указан тип формы
    RUBRIC_PATH_INVALID(1406), // Не удалось получить путь для рубрики и подрубрики

    FORM_TYPE_INVALID(1407), // Неправильно указан тип формы

    FILE_NOT_FOUND(-1),

    UNKNOWN(-3);

    public final long code;

    ResultCode(long code) {
        this.code = code;
        // Each constant registers itself by code. If two constants shared a code, fromCode would
        // return the one declared later.
        codeMap().put(code, this);
    }

    /**
     * Must stay without an initializer. Enum constants are built before the other static fields
     * are initialized, so an initializer here would replace the map that the constructors have
     * already filled.
     */
    private static Map<Long, ResultCode> CODE_MAP;

    private static Map<Long, ResultCode> codeMap() {
        if (CODE_MAP == null) {
            CODE_MAP = new HashMap<>();
        }
        return CODE_MAP;
    }

    /**
     * Any code with no constant maps to UNKNOWN, so this never returns null.
     */
    public static ResultCode fromCode(long code) {
        ResultCode c = codeMap().get(code);
        if (c == null) {
            c = UNKNOWN;
        }
        return c;
    }

}
