/*
 * Gson model of the two shipping panels of a product page, one for delivery in India and one
 * outside it; either is null when its key is missing.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Shipping {

    @SerializedName("in_india")
    @Expose
    private InIndia inIndia;
    @SerializedName("out_of_india")
    @Expose
    private OutOfIndia outOfIndia;

    public InIndia getInIndia() {
        return inIndia;
    }

    public OutOfIndia getOutOfIndia() {
        return outOfIndia;
    }
}
