/*
 * Gson reads and writes one address as a flat set of keys. All fields except countryId have
 * setters, so the app can also build or change an instance and serialize it again. Strings are
 * kept as given, even numeric ones such as pincode and phone. The id, the default marker and the
 * shipping flag are boxed, so a missing key leaves null.
 */
package com.synera.android.models.address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One saved address (user/addresses "addresses"). The app also keeps the list in
 * preferences as an AddressArray and rebuilds entries from the address forms.
 */
public class Address {

    /**
     * A newly built instance keeps id null until setId is called, since the field has no default.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("street_address")
    @Expose
    private String streetAddress;
    @SerializedName("street_address2")
    @Expose
    private String streetAddress2;
    @SerializedName("landmark")
    @Expose
    private String landmark;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("country")
    @Expose
    private String country;
    /**
     * Numeric text; callers parse it with Integer.parseInt.
     */
    @SerializedName("country_id")
    @Expose
    private String countryId;
    @SerializedName("pincode")
    @Expose
    private String pincode;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * Dial code is stored apart from phone, and this class never joins the two.
     */
    @SerializedName("dial_code")
    @Expose
    private String dialCode;
    /**
     * 1 for the default address, 0 otherwise.
     */
    @SerializedName("default")
    @Expose
    private Integer _default;
    /**
     * True for the address currently chosen for shipping.
     */
    @SerializedName("ship_address_status")
    @Expose
    private Boolean shipAddressStatus;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getStreetAddress2() {
        return streetAddress2;
    }

    public void setStreetAddress2(String streetAddress2) {
        this.streetAddress2 = streetAddress2;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Returns the raw text. With no setter, the value changes only through deserialization, so a
     * new Address() keeps it null, and Integer.parseInt on null throws NumberFormatException.
     */
    public String getCountryId() {
        return countryId;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }

    /**
     * Returns the boxed marker. Comparing it with == 1 unboxes it and throws NullPointerException
     * when the key was missing, while Integer.valueOf(1).equals(...) does not.
     */
    public Integer getDefault() {
        return _default;
    }

    public void setDefault(Integer _default) {
        this._default = _default;
    }

    /**
     * Null when the key was absent; a caller that unboxes this value must handle null separately
     * from false.
     */
    public Boolean getShipAddressStatus() {
        return shipAddressStatus;
    }

    public void setShipAddressStatus(Boolean shipAddressStatus) {
        this.shipAddressStatus = shipAddressStatus;
    }

}
