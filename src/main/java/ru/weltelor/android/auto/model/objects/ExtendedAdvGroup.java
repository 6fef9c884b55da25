/*
 * Adds a description, empty by default, to the fields inherited from AdvGroup.
 */
package ru.weltelor.android.auto.model.objects;

public class ExtendedAdvGroup extends AdvGroup {
    public String description = "";
}
