/*
 * Lets a fragment reach the TabLayout that its host activity holds.
 */
package ru.weltelor.android.auto.ui.callbacks;

import android.support.design.widget.TabLayout;

/**
 * Hosts whose app bar holds the tabs that a content fragment fills.
 */
public interface ErrorCallback {
    TabLayout getTabLayout();
}
