package ru.weltelor.android.location.library.api.landmarks;

import java.util.ArrayList;
import java.util.List;

import ru.weltelor.android.location.library.model.Marker;

/**
 * Total count and landmarks come from the server response; the list starts empty until set.
 */
public final class LandmarkData {
    // Total count reported by the server and the landmarks of the current response
    protected int count;
    protected List<Marker> landmarks = new ArrayList<>();

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Stores the list reference itself, replacing the default empty list; a null argument leaves
     * landmarks null.
     */
    public void setLandmarks(List<Marker> landmarks) {
        this.landmarks = landmarks;
    }
}
