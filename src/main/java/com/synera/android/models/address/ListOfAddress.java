/*
 * Gson fills the addresses list from its key; getAddresses returns that ArrayList itself, or null
 * if the key is missing.
 */
package com.synera.android.models.address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Body of GET user/addresses.
 */
public class ListOfAddress {

    @SerializedName("addresses")
    @Expose
    private ArrayList<Address> addresses;

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

}
