/*
 * Holds a line item add-on's name and snapshot_price, which Gson fills from JSON and Android
 * passes between components as a Parcelable.
 */
package com.synera.android.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LineItemAddon implements Parcelable {

    @Expose
    private String name;

    @SerializedName("snapshot_price")
    @Expose
    private String snapshotPrice;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes name and then snapshotPrice; the Parcel constructor must read them in the same
        // order, or the two values come back swapped.
        dest.writeString(this.name);
        dest.writeString(this.snapshotPrice);
    }

    public LineItemAddon() {
    }

    protected LineItemAddon(Parcel in) {
        this.name = in.readString();
        this.snapshotPrice = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel, so removing or
     * renaming it breaks unparcelling.
     */
    public static final Parcelable.Creator<LineItemAddon> CREATOR = new Parcelable.Creator<LineItemAddon>() {
        @Override
        public LineItemAddon createFromParcel(Parcel source) {
            return new LineItemAddon(source);
        }

        @Override
        public LineItemAddon[] newArray(int size) {
            return new LineItemAddon[size];
        }
    };
}
