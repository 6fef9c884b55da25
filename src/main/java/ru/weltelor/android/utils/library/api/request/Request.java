/*
 * Describes one HTTP call and hands its answer to a subclass parser. Callers fill the fields and
 * lists, the executor reads them through the getters, and readResponse turns the answer body into
 * a response object.
 */
package ru.weltelor.android.utils.library.api.request;

import android.support.v4.util.Pair;

import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.weltelor.android.utils.library.api.response.ResponseMetadata;

/**
 * One call as ApiExecutor sends it: the URL, the method (0 is GET, 1 is POST), the query pairs,
 * the body pairs and files of a POST, and the tag that cancels it. A POST with files goes as
 * multipart/form-data, otherwise as a form. The subclass builds the response object from the
 * answer in parseResponse.
 */
public abstract class Request {
    public static final int GET = 0;
    public static final int POST = 1;

    public String url;
    /**
     * New requests are GET until method is set to POST.
     */
    public int method = GET;
    public Object tag;
    public String appName;

    /**
     * The lists keep insertion order and duplicates: adding id=1 twice sends id twice. The getters
     * return these same lists, so anything added through them joins the request.
     */
    final List<Pair<String, String>> params = new ArrayList<>();
    final List<Pair<String, String>> bodyParams = new ArrayList<>();
    final List<FilePart> files = new ArrayList<>();

    public final void addParam(String name, String value) {
        params.add(new Pair<>(name, value));
    }

    /**
     * Goes to the query list like addParam, not to the body. addBodyPair is the body counterpart.
     */
    public final void addPair(Pair<String, String> pair) {
        params.add(pair);
    }

    public final void addBodyPair(Pair<String, String> pair) {
        bodyParams.add(pair);
    }

    /**
     * Files are kept in the order added, and the multipart body is built from this list.
     */
    public final void addFile(String name, File file, String mimeType) {
        files.add(new FilePart(name, file, mimeType));
    }

    /**
     * Overridable, so a subclass can supply a fallback tag, as ApiRequest does with mID.
     */
    public Object getTag() {
        return tag;
    }

    public final List<Pair<String, String>> getParams() {
        return params;
    }

    public final List<Pair<String, String>> getBodyParams() {
        return bodyParams;
    }

    public final List<FilePart> getFiles() {
        return files;
    }

    /**
     * Builds the response object from the answer, through the subclass's parseResponse.
     */
    public final ResponseMetadata readResponse(ResponseBody response) throws Exception {
        // Final, so every request is parsed only through its own parseResponse.
        return parseResponse(response);
    }

    protected abstract ResponseMetadata parseResponse(ResponseBody response) throws Exception;

    /**
     * A file sent as a part of a multipart body.
     */
    public static final class FilePart {
        public final String name;
        public final File file;
        public final String mimeType;

        /**
         * Package-private, so FileParts are made only by addFile.
         */
        FilePart(String name, File file, String mimeType) {
            this.name = name;
            this.file = file;
            this.mimeType = mimeType;
        }
    }
}
