/*
 * Parses a landmarks answer into Marker objects with coordinates, a label and tags.
 */
package ru.weltelor.android.location.library.api.landmarks.json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.location.library.model.Marker;
import ru.weltelor.android.utils.library.api.parser.ApiResult;

/**
 * Reads "count" and the markers of the "list" array. count is the server's figure and may differ
 * from the number of markers.
 */
public final class LandmarkPayload extends ApiResult {

    public int count;
    public ArrayList<Marker> landmarks = new ArrayList<>();

    @Override
    public final void parse(final JSONObject data) throws JSONException {
        super.parse(data);
        // Read without an errorCode check, like the list that follows; 0 when missing.
        count = data.optInt("count");
        for (JSONObject temp : objects(data, "list")) {
            Marker marker = new Marker();
            // Coordinates are read with optLong, so a missing key gives 0.
            marker.setLatitude(temp.optLong("latitude"));
            marker.setLongitude(temp.optLong("longitude"));
            marker.setLabel(temp.optString("label"));
            // Tags are appended to the marker's own list returned by getTags.
            addStrings(temp, "tags", marker.getTags());
            landmarks.add(marker);
        }
    }
}
