/*
 * Holds the five stage values of a designer's order as strings that Gson fills from the keys
 * order_placed through order_delivered, with plain getters and setters. Nothing here checks that
 * the stages are set in order, and a stage whose key is absent from the JSON stays null.
 */
package com.synera.android.models.orders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DesignerOrderStatus {

    @Expose
    @SerializedName("order_placed")
    private String orderPlaced;

    @Expose
    @SerializedName("order_confirmed")
    private String orderConfirmed;

    @Expose
    @SerializedName("order_picked_up")
    private String orderPickedUp;

    @Expose
    @SerializedName("order_dispatched")
    private String orderDispatched;

    @Expose
    @SerializedName("order_delivered")
    private String orderDelivered;

    public String getOrderPlaced() {
        return orderPlaced;
    }

    public void setOrderPlaced(String orderPlaced) {
        this.orderPlaced = orderPlaced;
    }

    public String getOrderConfirmed() {
        return orderConfirmed;
    }

    public void setOrderConfirmed(String orderConfirmed) {
        this.orderConfirmed = orderConfirmed;
    }

    public String getOrderPickedUp() {
        return orderPickedUp;
    }

    public void setOrderPickedUp(String orderPickedUp) {
        this.orderPickedUp = orderPickedUp;
    }

    public String getOrderDispatched() {
        return orderDispatched;
    }

    public void setOrderDispatched(String orderDispatched) {
        this.orderDispatched = orderDispatched;
    }

    public String getOrderDelivered() {
        return orderDelivered;
    }

    public void setOrderDelivered(String orderDelivered) {
        this.orderDelivered = orderDelivered;
    }
}
