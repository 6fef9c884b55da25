/*
 * Extends BaseParams with a rubric and subrubric, which are added to the request pairs and written
 * to the parcel after the base fields. The factories take the registration id and token from App,
 * as BaseParams.createFromApp does. fromRubricString splits a path into its first and second
 * segments through CatalogDictionary. Equality and hashing look only at rubric and subrubric.
 */
package ru.weltelor.android.auto.api.auto.param;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.CatalogDictionary;

public class RubricParams extends BaseParams {

    public String rubric = "";
    public String subrubric = "";

    public RubricParams() {

    }

    /**
     * The implicit no-arg super constructor runs first; then the overriding readFromParcel reads
     * the base fields followed by rubric and subrubric.
     */
    public RubricParams(Parcel in) {
        readFromParcel(in);
    }

    private RubricParams(String aRubric, String aSubrubric, String regId, String token) {
        super(regId, token);
        this.rubric = aRubric;
        this.subrubric = aSubrubric;
    }

    public static RubricParams fromRubricString(String rubrics) {
        return createFromRubrics(
                CatalogDictionary.firstPathSegment(rubrics),
                CatalogDictionary.secondPathSegment(rubrics));
    }

    public static RubricParams createFromRubrics(String p, String sp) {
        String token = App.isLoggedIn() ? App.getAuthManager().store.getAuthData().token : "";
        return new RubricParams(p, sp, App.getConfigId(), token);
    }

    @Override
    public final Params toParams() {
        Params fields = super.toParams();
        if (!TextUtils.isEmpty(rubric)) {
            fields.addParam("rubric", rubric);
        }
        if (!TextUtils.isEmpty(rubric)) {
            fields.addParam("subrubric", subrubric);
        }

        return fields;
    }

    /**
     * The order must match writeToParcel: regId, token, rubric, subrubric.
     */
    @Override
    protected final void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        rubric = in.readString();
        subrubric = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, 0);

        dest.writeString(rubric);
        dest.writeString(subrubric);
    }

    public static final Creator<RubricParams> CREATOR = new Creator<RubricParams>() {
        @Override
        public RubricParams createFromParcel(Parcel in) {
            return new RubricParams(in);
        }

        @Override
        public RubricParams[] newArray(int size) {
            return new RubricParams[size];
        }
    };

    /**
     * With rubric "a" and subrubric "b" the path is "a/b". A null subrubric gives just "a", and a
     * null rubric gives "" whatever the subrubric is.
     */
    public final String getRubricPath() {
        if (rubric == null) {
            return "";
        } else {
            if (subrubric == null) {
                return rubric;
            } else {
                return String.format("%s/%s", rubric, subrubric);
            }
        }
    }

    /**
     * Two instances with different regId or token but the same rubric pair are equal, which
     * matches hashCode below.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = this == o;

        if (!result && o != null && getClass() == o.getClass()) {
            RubricParams that = (RubricParams) o;

            if (rubric != null ? !rubric.equals(that.rubric) : that.rubric != null) {
                result = false;
            } else {
                result = subrubric != null ? subrubric.equals(that.subrubric) : that.subrubric == null;
            }
        }

        return result;
    }

    /**
     * Uses only the two rubric fields, like equals.
     */
    @Override
    public int hashCode() {
        int result = rubric != null ? rubric.hashCode() : 0;
        result = 31 * result + (subrubric != null ? subrubric.hashCode() : 0);
        return result;
    }

}
