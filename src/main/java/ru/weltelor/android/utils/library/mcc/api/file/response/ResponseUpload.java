/*
 * Parses the upload reply. After super(response), parseFields runs a FileUploadDataParser, and its
 * FileError is stored in file for FileApi.upload to return.
 */
package ru.weltelor.android.utils.library.mcc.api.file.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.utils.library.api.response.StatusResponse;
import ru.weltelor.android.utils.library.mcc.api.file.FileError;
import ru.weltelor.android.utils.library.mcc.api.file.parser.FileUploadDataParser;

public class ResponseUpload extends StatusResponse {

    public FileError file;

    public ResponseUpload(ResponseBody response) throws IOException, JSONException {
        super(response);
        final FileUploadDataParser parser = new FileUploadDataParser();
        parseFields(parser);
        file = parser.file;
    }

}
