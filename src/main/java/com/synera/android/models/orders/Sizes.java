/*
 * Parcelable Gson model holding two image URL strings, small_m and large.
 */
package com.synera.android.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Image URLs of an order line's design. Parcelable because LineItem is.
 */
public class Sizes implements Parcelable {

    /**
     * Either URL is null when its key is missing, so a reader needs a fallback before loading it.
     */
    @SerializedName("small_m")
    @Expose
    private String smallM;
    @SerializedName("large")
    @Expose
    private String large;

    public Sizes() {
    }

    public String getSmallM() {
        return smallM;
    }

    public String getLarge() {
        return large;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString carries null, so a missing URL stays null after the round trip; the
        // constructor below reads smallM and then large in this same order.
        dest.writeString(this.smallM);
        dest.writeString(this.large);
    }

    protected Sizes(Parcel in) {
        this.smallM = in.readString();
        this.large = in.readString();
    }

    /**
     * Found by reflection when LineItem(Parcel) calls readParcelable with the Sizes class loader.
     */
    public static final Parcelable.Creator<Sizes> CREATOR = new Parcelable.Creator<Sizes>() {
        @Override
        public Sizes createFromParcel(Parcel source) {
            return new Sizes(source);
        }

        @Override
        public Sizes[] newArray(int size) {
            return new Sizes[size];
        }
    };
}
