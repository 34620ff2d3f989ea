/*
 * Holds a pair of strings from the returns JSON: pName from p_name and optionType from
 * option_type. It can be passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor move both strings in the same order, and CREATOR rebuilds instances from a
 * Parcel.
 */
package com.synera.android.models.OrderReturns;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OptionTypeValue implements Parcelable {
    @Expose
    @SerializedName("p_name")
    private String pName;
    @Expose
    @SerializedName("option_type")
    private String optionType;

    public String getPName() {
        return pName;
    }

    public void setPName(String pName) {
        this.pName = pName;
    }

    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * pName goes first and optionType second, and the Parcel constructor reads them in that order.
     * Changing the order on only one side swaps the two values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pName);
        dest.writeString(this.optionType);
    }

    public OptionTypeValue() {
    }

    protected OptionTypeValue(Parcel in) {
        this.pName = in.readString();
        this.optionType = in.readString();
    }

    public static final Parcelable.Creator<OptionTypeValue> CREATOR = new Parcelable.Creator<OptionTypeValue>() {
        public OptionTypeValue createFromParcel(Parcel source) {
            return new OptionTypeValue(source);
        }

        public OptionTypeValue[] newArray(int size) {
            return new OptionTypeValue[size];
        }
    };
}
