package ru.weltelor.android.utils.library.api.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.okhttp.z;

public abstract class ApplicationResponse extends StatusResponse {
    public ApplicationResponse(z rawResponse) {
        super(rawResponse);
    }

    /**
     * Decodes the whole body and then closes streams; BitmapFactory returns null for data it
     * cannot decode.
     */
    public final Bitmap decodeBitmap() {
        Bitmap bitmap = BitmapFactory.decodeStream(rawResponse.c());
        closeStreams();
        return bitmap;
    }
}
