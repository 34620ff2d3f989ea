/*
 * Gson fills the single URL. writeToParcel and the Parcel constructor copy it through a Parcel, so
 * the object survives being passed between screens.
 */
package com.synera.android.models.OrderReturns;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Image URLs of a returned line item; parcelled with its LineItem.
 */
public class Sizes implements Parcelable {

    @SerializedName("small_m")
    @Expose
    private String smallM;

    public String getSmallM() {
        return smallM;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read fields in the same order they are written here; with
        // one field, that order is just this string.
        dest.writeString(this.smallM);
    }

    public Sizes() {
    }

    protected Sizes(Parcel in) {
        this.smallM = in.readString();
    }

    public static final Parcelable.Creator<Sizes> CREATOR = new Parcelable.Creator<Sizes>() {
        public Sizes createFromParcel(Parcel source) {
            return new Sizes(source);
        }

        public Sizes[] newArray(int size) {
            return new Sizes[size];
        }
    };
}
