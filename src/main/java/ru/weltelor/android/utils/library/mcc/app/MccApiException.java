/*
 * Checked exception that carries the server's ResultCode next to the message, so callers can
 * branch on the code rather than on the text.
 */
package ru.weltelor.android.utils.library.mcc.app;

import ru.weltelor.android.utils.library.mcc.api.ResultCode;

/**
 * Ошибка API модулей MCC с кодом результата сервера.
 */
public class MccApiException extends Exception
{
    public final ResultCode code;

    public MccApiException(final ResultCode code, final String message)
    {
        super(message);
        this.code = code;
    }
}
