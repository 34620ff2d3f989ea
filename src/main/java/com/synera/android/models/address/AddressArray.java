/*
 * Gson reads and writes the addresses list as one object. setAddresses replaces the list, and
 * getAddresses returns that same list, so edits to it change this object.
 */
package com.synera.android.models.address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The saved addresses as stored in preferences (ADDRESSES), {"addresses": [...]}.
 */
public class AddressArray {

    @SerializedName("addresses")
    @Expose
    private ArrayList<Address> addresses;

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<Address> addresses) {
        this.addresses = addresses;
    }

}
