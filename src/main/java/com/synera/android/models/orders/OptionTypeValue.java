/*
 * Holds a p_name and option_type pair, which Gson fills from JSON and Android passes between
 * components as a Parcelable.
 */
package com.synera.android.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OptionTypeValue implements Parcelable{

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

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, pName and then optionType, must match the read order in the Parcel
        // constructor.
        dest.writeString(this.pName);
        dest.writeString(this.optionType);
    }

    public OptionTypeValue() {
    }

    protected OptionTypeValue(Parcel in) {
        this.pName = in.readString();
        this.optionType = in.readString();
    }

    /**
     * Unparcelling looks up this static CREATOR, and newArray lets Android build a typed array of
     * the requested size.
     */
    public static final Creator<OptionTypeValue> CREATOR = new Creator<OptionTypeValue>() {
        @Override
        public OptionTypeValue createFromParcel(Parcel source) {
            return new OptionTypeValue(source);
        }

        @Override
        public OptionTypeValue[] newArray(int size) {
            return new OptionTypeValue[size];
        }
    };
}
