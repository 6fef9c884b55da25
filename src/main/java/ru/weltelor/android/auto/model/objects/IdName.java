/*
 * Pairs a long id with a name; the constructor stores whatever name it receives, null included.
 */
package ru.weltelor.android.auto.model.objects;

public class IdName {
    public long id;
    public String name;

    public IdName(long id, String name) {
        this.name = "";
        this.id = id;
        this.name = name;
    }
}
