package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the design policies call: the payment, returns and shipping panels of a product page.
 */
public class TabDetails {

    @SerializedName("payments")
    @Expose
    private Payments payments;
    @SerializedName("returns")
    @Expose
    private Returns returns;
    @SerializedName("shipping")
    @Expose
    private Shipping shipping;

    public Payments getPayments() {
        return payments;
    }

    public Returns getReturns() {
        return returns;
    }

    public Shipping getShipping() {
        return shipping;
    }
}
