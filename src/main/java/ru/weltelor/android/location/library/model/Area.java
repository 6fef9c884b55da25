/*
 * Holds an area's code and name, both empty strings until set; it exposes setters only.
 */
package ru.weltelor.android.location.library.model;

/**
 * Территория: код и наименование.
 */
public final class Area {
    protected String code = "";
    protected String name = "";

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
