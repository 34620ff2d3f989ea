package com.synera.android.models.address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Error body of a failed address create or update.
 */
public class ErrorsResult {

    @SerializedName("address_errors")
    @Expose
    private AddressErrors addressErrors;

    public AddressErrors getAddressErrors() {
        return addressErrors;
    }

}
