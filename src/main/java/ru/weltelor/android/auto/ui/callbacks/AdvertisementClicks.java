/*
 * Click handlers for opening a short advertisement within a rubric, optionally with a close flag,
 * or a full advertisement together with its brand and rubric.
 */
package ru.weltelor.android.auto.ui.callbacks;

import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.model.objects.AdvShort;
import ru.weltelor.android.auto.model.objects.Advertisement;
import ru.weltelor.android.auto.model.objects.Brand;

public interface AdvertisementClicks {

    void openShort(AdvShort item, RubricParams rubric);

    void openShortWithFlag(AdvShort item, RubricParams rubric, boolean closeFlag);

    void openBrandAdvertisement(Advertisement advertisement, Brand brand, RubricParams rubric);

}
