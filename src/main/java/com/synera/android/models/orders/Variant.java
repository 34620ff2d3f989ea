/*
 * Pairs a variant id with its option type values. Gson fills it from JSON, and it is passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, id first and then the list, or the values read back will be
 * misaligned.
 */
package com.synera.android.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Variant implements Parcelable
{

    @SerializedName("variant_id")
    @Expose
    private Integer variantId;
    /**
     * Gson calls the no-args constructor when one is present, so this initializer leaves the list
     * empty rather than null when the JSON key is missing.
     */
    @SerializedName("option_type_values")
    @Expose
    private List<OptionTypeValue> optionTypeValues = new ArrayList<OptionTypeValue>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public Variant() {
    }

    /**
     * 
     * @return
     *     The variantId
     */
    public Integer getVariantId() {
        return variantId;
    }

    /**
     * 
     * @param variantId
     *     The variant_id
     */
    public void setVariantId(Integer variantId) {
        this.variantId = variantId;
    }

    /**
     * 
     * @return
     *     The optionTypeValues
     */
    public List<OptionTypeValue> getOptionTypeValues() {
        return optionTypeValues;
    }

    /**
     * 
     * @param optionTypeValues
     *     The option_type_values
     */
    public void setOptionTypeValues(List<OptionTypeValue> optionTypeValues) {
        this.optionTypeValues = optionTypeValues;
    }

    protected Variant(Parcel in) {
        // writeValue and readValue store a type tag with each value, so a null id comes back as
        // null.
        this.variantId = (java.lang.Integer) in.readValue(java.lang.Integer.class.getClassLoader());
        this.optionTypeValues = new ArrayList<com.synera.android.models.orders.OptionTypeValue>();
        // Elements are read back with OptionTypeValue's class loader. Each element must be a type
        // that Parcel.writeList can write, or writing the parcel throws.
        in.readList(this.optionTypeValues, com.synera.android.models.orders.OptionTypeValue.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcelled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(variantId);
        dest.writeList(optionTypeValues);
    }

    public static final Parcelable.Creator<Variant> CREATOR = new Parcelable.Creator<Variant>() {
        @Override
        public Variant createFromParcel(Parcel source) {
            return new Variant(source);
        }

        @Override
        public Variant[] newArray(int size) {
            // Android calls newArray to build a typed array when unparcelling an array of Variant.
            return new Variant[size];
        }
    };
}
