/*
 * Holds one suggestion's id, name, numeric type and level, the normal and house strings, and
 * parent names, set field by field.
 */
package ru.weltelor.android.location.library.model;

import java.util.ArrayList;

/**
 * Подсказка по введенной строке.
 */
public final class InlineSuggestion {
    protected String id = "";
    protected String name = "";
    /**
     * type and level stay 0 until set, while the string fields start empty.
     */
    protected long type;
    protected long level;
    protected String normal = "";
    protected String house = "";
    /**
     * Created once and never replaced, so getParents always returns this list.
     */
    protected ArrayList<String> parents = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(long type) {
        this.type = type;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    /**
     * Returns the live list, so the parser adds parents to it directly.
     */
    public ArrayList<String> getParents() {
        return parents;
    }
}
