/*
 * Single callback that moves the host to the user's advert list.
 */
package ru.weltelor.android.auto.ui.callbacks;

/**
 * Hosts of the advert form: after an advert is added or saved they show the user's adverts.
 */
public interface ToMyAdsCategoryListener {
    void toMyAdsCategory();
}
