package ru.weltelor.android.utils.library.api.response;

import ru.weltelor.android.utils.library.api.parser.ApiResult;

/**
 * Base of the car API parsers: the envelope of {@link ApiResult}, handed to
 * StatusResponse.parseFields like any other parser.
 */
public class BaseResponse extends ApiResult {
}
