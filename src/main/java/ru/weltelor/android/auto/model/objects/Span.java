/*
 * Holds a start and end pair of long values, both zero by default.
 */
package ru.weltelor.android.auto.model.objects;

public class Span {
    public long start;
    public long end;
}
