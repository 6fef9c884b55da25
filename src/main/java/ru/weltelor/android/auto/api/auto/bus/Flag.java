/*
 * Holds one mutable boolean, set at construction and writable afterwards.
 */
package ru.weltelor.android.auto.api.auto.bus;

public class Flag {
    public boolean value;

    public Flag(boolean z) {
        this.value = z;
    }
}
