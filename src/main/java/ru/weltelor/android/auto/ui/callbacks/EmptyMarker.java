/*
 * An empty marker interface with no methods; types tag themselves by implementing it.
 */
package ru.weltelor.android.auto.ui.callbacks;

public interface EmptyMarker { }
