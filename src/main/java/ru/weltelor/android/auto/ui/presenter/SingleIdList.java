/*
 * An ArrayList of Long that starts holding just the given id and also keeps that id and the
 * presenter as fields.
 */
package ru.weltelor.android.auto.ui.presenter;

import java.util.ArrayList;

public final class SingleIdList extends ArrayList<Long> {

    final SearchListPresenter presenter;
    final long id;

    public SingleIdList(SearchListPresenter presenter, long id) {
        this.presenter = presenter;
        this.id = id;
        add(id);
    }

}
