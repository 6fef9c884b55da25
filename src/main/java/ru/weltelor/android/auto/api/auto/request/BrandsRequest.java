/*
 * Builds the "Brands" request with the app code, registration id, rubric and subrubric as its
 * parameters, plus the given tag. Unlike ApiRequest it uses no reflection: parseResponse always
 * wraps the body in ResponseBrands.
 */
package ru.weltelor.android.auto.api.auto.request;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.response.ResponseBrands;
import ru.weltelor.android.utils.library.api.request.Request;
import ru.weltelor.android.utils.library.api.response.ResponseMetadata;

public final class BrandsRequest extends Request {

    public BrandsRequest(String regId, String rubric, String subRubric, String tag) {
        this.url = App.getBaseUrl();
        this.appName = App.getAppName();
        addParam("action", "Brands");
        addParam("v", App.getAppCode());
        addParam("regid", regId);
        addParam("rubric", rubric);
        addParam("subrubric", subRubric);

        this.tag = tag;
    }

    /**
     * IO and JSON exceptions from ResponseBrands propagate to whoever calls parseResponse.
     */
    @Override
    protected final ResponseMetadata parseResponse(ResponseBody okHttpResponse) throws IOException, JSONException {
        return new ResponseBrands(okHttpResponse);
    }

}
