/*
 * Holds one add-on of a line item: its name, currency symbol and snapshot price, all as Strings.
 * Gson fills it from JSON, and it can pass between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor move the three strings in the same order. LineItem's
 * Parcel constructor uses CREATOR to rebuild its add-on list.
 */
package com.synera.android.models.OrderReturns;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LineItemAddon implements Parcelable {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("currency_symbol")
    private String currencySymbol;
    @Expose
    @SerializedName("snapshot_price")
    private String snapshotPrice;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getSnapshotPrice() {
        return snapshotPrice;
    }

    public void setSnapshotPrice(String snapshotPrice) {
        this.snapshotPrice = snapshotPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is name, currency symbol, snapshot price, and the Parcel constructor must read in
     * that order. A null string is carried as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.currencySymbol);
        dest.writeString(this.snapshotPrice);
    }

    /**
     * A public no-arg constructor is kept, because declaring the Parcel constructor would
     * otherwise remove the implicit one.
     */
    public LineItemAddon() {
    }

    protected LineItemAddon(Parcel in) {
        this.name = in.readString();
        this.currencySymbol = in.readString();
        this.snapshotPrice = in.readString();
    }

    public static final Parcelable.Creator<LineItemAddon> CREATOR = new Parcelable.Creator<LineItemAddon>() {
        public LineItemAddon createFromParcel(Parcel source) {
            return new LineItemAddon(source);
        }

        public LineItemAddon[] newArray(int size) {
            return new LineItemAddon[size];
        }
    };
}
