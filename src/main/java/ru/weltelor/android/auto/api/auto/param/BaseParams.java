/*
 * Holds the registration id and auth token that requests carry, turns them into a Params list, and
 * passes them between components as a Parcelable. createFromApp reads both from App and uses an
 * empty token when no user is logged in.
 */
package ru.weltelor.android.auto.api.auto.param;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ru.weltelor.android.auto.App;

public class BaseParams implements Parcelable {

    public String regId = "";
    public String token = "";

    public static BaseParams createFromApp() {
        String token = App.isLoggedIn() ? App.getAuthManager().store.getAuthData().token : "";
        return new BaseParams(App.getConfigId(), token);
    }

    public BaseParams() {

    }

    public BaseParams(Parcel in) {
        readFromParcel(in);
    }

    public BaseParams(String aRegId, String aToken) {
        regId = aRegId;
        token = aToken;
    }

    /**
     * Empty strings are skipped, so a logged-out instance yields no "token" pair and a fresh
     * instance yields an empty list.
     */
    public Params toParams() {
        Params fields = new Params();
        if (!TextUtils.isEmpty(regId)) {
            fields.addParam("regid", regId);
        }
        if (!TextUtils.isEmpty(token)) {
            fields.addParam("token", token);
        }

        return fields;
    }

    /**
     * Reads regId and then token, the order writeToParcel writes them in; subclasses read their
     * own fields after these.
     */
    protected void readFromParcel(Parcel in) {
        regId = in.readString();
        token = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(regId);
        dest.writeString(token);
    }

    public static final Creator<BaseParams> CREATOR = new Creator<BaseParams>() {
        @Override
        public BaseParams createFromParcel(Parcel in) {
            return new BaseParams(in);
        }

        @Override
        public BaseParams[] newArray(int size) {
            return new BaseParams[size];
        }
    };

}
