/*
 * Single callback, onToggled, which ProfileView answers by collapsing its expanded menu and
 * NoAuthView ignores.
 */
package ru.weltelor.android.auto.ui.views;

public interface AccountViewListener {
    void onToggled();
}
