/*
 * Pairs a mutable string key with a value that is fixed at construction.
 */
package ru.weltelor.android.auto.model.objects;

public final class KeyValue {
    public String key = "";
    public final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
