/*
 * A mutable pair of a string key and a string value.
 */
package ru.weltelor.android.auto.model.objects;

public final class NameValuePair {
    public String key;
    public String value;

    public NameValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
