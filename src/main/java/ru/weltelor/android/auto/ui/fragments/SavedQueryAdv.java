/*
 * Builds an AdvShort that carries only an id, so an advertisement can be opened from an id the
 * user typed.
 */
package ru.weltelor.android.auto.ui.fragments;

import ru.weltelor.android.auto.model.objects.AdvShort;

class SavedQueryAdv extends AdvShort {

  SavedQueryAdv(long id) {
    advId = id;
  }
}
