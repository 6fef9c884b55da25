/*
 * Wraps an area list reply. The StatusResponse constructor gets the body, then parseFields fills
 * an AreaListModel, and its list of Area entries is kept in the private areas field by reference.
 */
package ru.weltelor.android.location.library.api.area.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

import ru.weltelor.android.location.library.api.area.parse.AreaListModel;
import ru.weltelor.android.location.library.model.Area;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseAreas extends StatusResponse {

    private List<Area> areas;

    public ResponseAreas(final ResponseBody response) throws IOException, JSONException {
        super(response);
        AreaListModel model = new AreaListModel();
        parseFields(model);
        areas = model.areas;
    }
}
