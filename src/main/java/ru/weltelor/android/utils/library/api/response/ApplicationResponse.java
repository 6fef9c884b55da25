/*
 * Adds to the JSON status response a way to decode the raw body as a Bitmap, closing the response
 * streams once decoding returns.
 */
package ru.weltelor.android.utils.library.api.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

public abstract class ApplicationResponse extends StatusResponse {
    public ApplicationResponse(ResponseBody rawResponse) {
        super(rawResponse);
    }

    public final Bitmap decodeBitmap() {
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(rawResponse.byteStream());
        } catch (IOException e) {
            // A failure to open the body stream is rethrown unchecked, so callers of decodeBitmap
            // need no throws clause.
            throw new IllegalStateException(e);
        }
        closeStreams();
        return bitmap;
    }
}
