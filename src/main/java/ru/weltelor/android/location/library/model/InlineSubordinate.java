/*
 * Holds a subordinate object's code and name as mutable strings, both empty until set.
 */
package ru.weltelor.android.location.library.model;

/**
 * Подчиненный объект: код и наименование.
 */
public final class InlineSubordinate {
    protected String code = "";
    protected String name = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
