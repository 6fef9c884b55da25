/*
 * Holds a group name and the list of member codes, which the parser fills in place.
 */
package ru.weltelor.android.location.library.model;

import java.util.ArrayList;

/**
 * Группа подчиненных объектов: наименование и коды входящих в нее объектов.
 */
public final class InlineGroup {
    protected String name = "";
    /**
     * Created once and never replaced, so getCodes always returns the same list.
     */
    protected ArrayList<String> codes = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, so the parser adds codes to it directly.
     */
    public ArrayList<String> getCodes() {
        return codes;
    }
}
