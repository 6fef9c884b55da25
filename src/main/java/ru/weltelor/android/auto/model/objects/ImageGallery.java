/*
 * Holds a gallery title and a mutable list of ImageLink entries, both empty at first.
 */
package ru.weltelor.android.auto.model.objects;

import java.util.ArrayList;
import java.util.List;

public class ImageGallery {
    public List<ImageLink> images;
    public String title;

    public ImageGallery() {
        this.title = "";
        this.images = new ArrayList();
    }
}
