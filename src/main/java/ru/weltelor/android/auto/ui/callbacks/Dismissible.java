/*
 * A single operation for anything that can be dismissed.
 */
package ru.weltelor.android.auto.ui.callbacks;

public interface Dismissible {

    void dismiss();

}
