/*
 * Callbacks for opening an advertisement's details or a rubric list, each taking rubric
 * parameters, and for showing or hiding a loading state.
 */
package ru.weltelor.android.auto.ui.callbacks;

import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.model.objects.Advertisement;

public interface AdvertisementCallbacks {
    void openAdvertisementDetails(RubricParams rubricParams, Advertisement adv);

    void openRubricList(RubricParams rubricParams);

    void showLoading();

    void hideLoading();
}
