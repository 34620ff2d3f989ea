/*
 * Gson fills the nested OrderDetails and PayuMobileCreateParams objects from the order_details and
 * payu_mobile_create_params keys. Each getter returns that object itself, or null when its key is
 * absent.
 */
package com.synera.android.models.Payu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the create-order response for a PayU payment.
 */
public class CreateOrderPayu {

    @SerializedName("order_details")
    @Expose
    private OrderDetails orderDetails;
    @SerializedName("payu_mobile_create_params")
    @Expose
    private PayuMobileCreateParams payuMobileCreateParams;

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }

    public PayuMobileCreateParams getPayuMobileCreateParams() {
        return payuMobileCreateParams;
    }
}
