/*
 * Holds three display strings for a search and moves them between components as a Parcelable. A
 * no-argument instance starts with empty strings. The three-argument constructor stores whatever
 * it is given, null included, and null round-trips through the parcel unchanged.
 */
package ru.weltelor.android.auto.api.auto.param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Human-readable titles of a search: the brand, the models joined by commas and the city. They
 * are shown in the query description and are not sent to the server.
 */
public class DescParams implements Parcelable {

    public String brandName = "";
    public String modelsName = "";
    public String cityName = "";

    public DescParams() {

    }

    public DescParams(String brandName, String modelsName, String cityName) {
        this.brandName = brandName;
        this.modelsName = modelsName;
        this.cityName = cityName;
    }

    /**
     * Reads in the same order that writeToParcel writes: brand, then models, then city. Changing
     * one order without the other would swap the titles.
     */
    protected DescParams(Parcel in) {
        brandName = in.readString();
        modelsName = in.readString();
        cityName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brandName);
        dest.writeString(modelsName);
        dest.writeString(cityName);
    }

    public static final Creator<DescParams> CREATOR = new Creator<DescParams>() {
        @Override
        public DescParams createFromParcel(Parcel in) {
            return new DescParams(in);
        }

        @Override
        public DescParams[] newArray(int size) {
            return new DescParams[size];
        }
    };

}
