package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the cash-on-delivery check for one product and pincode.
 */
public class COD {

    @SerializedName("cod")
    @Expose
    private Boolean cod;

    public Boolean getCod() {
        return cod;
    }
}
