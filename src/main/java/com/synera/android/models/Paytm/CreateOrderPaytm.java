/*
 * Gson reads the order number, the order details and the SDK parameters from one response, and
 * each getter returns its part unchanged.
 */
package com.synera.android.models.Paytm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the create-order response for a Paytm payment.
 */
public class CreateOrderPaytm {

    @SerializedName("number")
    @Expose
    private String number;
    /**
     * OrderDetails here is the Paytm package's type, not the placed-order response's.
     */
    @SerializedName("order_details")
    @Expose
    private OrderDetails orderDetails;
    @SerializedName("paytm_sdk_create_params")
    @Expose
    private PaytmSdkCreateParams paytmSdkCreateParams;

    public String getNumber() {
        return number;
    }

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }

    public PaytmSdkCreateParams getPaytmSdkCreateParams() {
        return paytmSdkCreateParams;
    }
}
