/*
 * Gson fills one list of message strings per form field, keyed exactly like the Address keys name,
 * street_address, city, state, country, pincode and phone, so a message can be matched to its
 * field by the same name. A field may carry several messages, so showing the first one needs a
 * check for an empty list as well as for null. There are no setters.
 */
package com.synera.android.models.address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Validation messages per address field; a field without errors is absent (null).
 */
public class AddressErrors {

    @SerializedName("name")
    @Expose
    private List<String> name;
    @SerializedName("street_address")
    @Expose
    private List<String> streetAddress;
    @SerializedName("city")
    @Expose
    private List<String> city;
    @SerializedName("state")
    @Expose
    private List<String> state;
    @SerializedName("country")
    @Expose
    private List<String> country;
    @SerializedName("pincode")
    @Expose
    private List<String> pincode;
    @SerializedName("phone")
    @Expose
    private List<String> phone;

    public List<String> getName() {
        return name;
    }

    public List<String> getStreetAddress() {
        return streetAddress;
    }

    public List<String> getCity() {
        return city;
    }

    public List<String> getState() {
        return state;
    }

    public List<String> getCountry() {
        return country;
    }

    public List<String> getPincode() {
        return pincode;
    }

    public List<String> getPhone() {
        return phone;
    }

}
