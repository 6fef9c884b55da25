/*
 * Holds an enabled flag and a list of Query objects that starts empty.
 */
package ru.weltelor.android.auto.model.objects;

import java.util.ArrayList;
import java.util.List;

public class SearchState {
    public boolean enabled;
    public List<Query> queries = new ArrayList();
}
