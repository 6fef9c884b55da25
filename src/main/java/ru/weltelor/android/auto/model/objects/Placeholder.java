/*
 * Declares an empty class with no fields and no methods.
 */
package ru.weltelor.android.auto.model.objects;

public class Placeholder {
}
