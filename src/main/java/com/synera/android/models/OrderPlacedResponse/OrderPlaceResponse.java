package com.synera.android.models.OrderPlacedResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the create-order response: the order id, its number and the order block.
 */
public class OrderPlaceResponse {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("order_details")
    @Expose
    private OrderDetails orderDetails;

    public Integer getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }
}
