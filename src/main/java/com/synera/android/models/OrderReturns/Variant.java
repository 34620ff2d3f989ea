/*
 * Gson fills the option list. writeToParcel and the Parcel constructor carry it through a Parcel,
 * with each element written and rebuilt by OptionTypeValue's own Parcelable code.
 */
package com.synera.android.models.OrderReturns;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Variant of a returned line item (for example its size); parcelled with its LineItem.
 */
public class Variant implements Parcelable {

    /**
     * Starts empty, and Gson builds the object through the no-argument constructor, so a missing
     * key leaves an empty list instead of null.
     */
    @SerializedName("option_type_values")
    @Expose
    private List<OptionTypeValue> optionTypeValues = new ArrayList<OptionTypeValue>();

    public List<OptionTypeValue> getOptionTypeValues() {
        return optionTypeValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.optionTypeValues);
    }

    public Variant() {
    }

    protected Variant(Parcel in) {
        // The element type read here must match the writeTypedList call above, because the list is
        // rebuilt through OptionTypeValue.CREATOR.
        this.optionTypeValues = in.createTypedArrayList(OptionTypeValue.CREATOR);
    }

    public static final Parcelable.Creator<Variant> CREATOR = new Parcelable.Creator<Variant>() {
        public Variant createFromParcel(Parcel source) {
            return new Variant(source);
        }

        public Variant[] newArray(int size) {
            return new Variant[size];
        }
    };
}
