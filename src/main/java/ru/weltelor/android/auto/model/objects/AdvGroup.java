/*
 * Holds a titled group of AdvShort items whose ids default to -1 and whose item list starts empty.
 */
package ru.weltelor.android.auto.model.objects;

import java.util.ArrayList;
import java.util.List;

public class AdvGroup {
    public long categoryId = -1;
    public long id = -1;
    public List<AdvShort> items;
    public long parentId = -1;
    public String title = "";

    public AdvGroup() {
        List<AdvShort> list = new ArrayList();
        this.items = list;
    }
}
