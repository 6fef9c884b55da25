/*
 * A parameter set whose only entry, "regid", is added in the constructor; it also keeps a
 * reference to the registration API.
 */
package ru.weltelor.android.auto.api.auto;

import ru.weltelor.android.auto.api.auto.param.Params;

public class RegIdParams extends Params {
    final AutoRegistrationApi owner;
    final String regId;

    public RegIdParams(AutoRegistrationApi owner, String regId) {
        this.owner = owner;
        this.regId = regId;
        addParam("regid", this.regId);
    }
}
