/*
 * Holds one order's status value for each stage from placement to delivery, mapped by Gson from a
 * JSON object whose snake_case keys name the stages. Each stage is a plain String field with its
 * own getter and setter. Nothing links one field to another or checks the order of stages, so
 * fields can be read or set in any order. A key that is absent from the JSON leaves its field
 * null.
 */
package com.synera.android.models.orders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderStatus {

    @SerializedName("order_placed")
    @Expose
    private String orderPlaced;
/**
* 
* @return
* The orderPlaced
*/
    public String getOrderPlaced() {
        // Returns null until Gson or the setter fills the field, so callers should check for null
        // before use; the same holds for every getter in this class.
        return orderPlaced;
    }

/**
* 
* @param orderPlaced
* The order_placed
*/
    public void setOrderPlaced(String orderPlaced) {
        this.orderPlaced = orderPlaced;
    }
    /**
     * Fields sit next to their accessors rather than together at the top. Gson finds them by
     * reflection, so where they are declared has no effect on mapping.
     */
    @SerializedName("order_confirmed")
    @Expose
    private String orderConfirmed;

/**
* 
* @return
* The orderConfirmed
*/
    public String getOrderConfirmed() {
        return orderConfirmed;
    }

/**
* 
* @param orderConfirmed
* The order_confirmed
*/
    public void setOrderConfirmed(String orderConfirmed) {
        this.orderConfirmed = orderConfirmed;
    }
    @SerializedName("in_warehouse")
    @Expose
    private String inWarehouse;

/**
* 
* @return
* The inWarehouse
*/
public String getInWarehouse() {
return inWarehouse;
}

/**
* 
* @param inWarehouse
* The in_warehouse
*/
    public void setInWarehouse(String inWarehouse) {
        this.inWarehouse = inWarehouse;
    }
    @SerializedName("quality_check")
    @Expose
    private String qualityCheck;

/**
* 
* @return
* The qualityCheck
*/
public String getQualityCheck() {
return qualityCheck;
}

/**
* 
* @param qualityCheck
* The quality_check
*/
    public void setQualityCheck(String qualityCheck) {
        this.qualityCheck = qualityCheck;
    }
    /**
     * The string is stored as received; no format or value check is made here or in any other
     * setter.
     */
    @SerializedName("stitching_completed")
    @Expose
    private String stitchingCompleted;

/**
* 
* @return
* The stitchingCompleted
*/
public String getStitchingCompleted() {
return stitchingCompleted;
}

/**
* 
* @param stitchingCompleted
* The stitching_completed
*/
    public void setStitchingCompleted(String stitchingCompleted) {
        this.stitchingCompleted = stitchingCompleted;
    }
    @SerializedName("ready_to_ship")
    @Expose
    private String readyToShip;

/**
* 
* @return
* The readyToShip
*/
    public String getReadyToShip() {
        return readyToShip;
    }

/**
* 
* @param readyToShip
* The ready_to_ship
*/
    public void setReadyToShip(String readyToShip) {
        this.readyToShip = readyToShip;
    }
    @SerializedName("order_dispatched")
    @Expose
    private String orderDispatched;

/**
* 
* @return
* The orderDispatched
*/
public String getOrderDispatched() {
return orderDispatched;
}

/**
* 
* @param orderDispatched
* The order_dispatched
*/
    public void setOrderDispatched(String orderDispatched) {
        this.orderDispatched = orderDispatched;
    }
    /**
     * Dispatch uses two keys, order_dispatched and order_dispatched_complete, held in separate
     * fields. If either annotation string no longer matches the JSON, that field silently stays
     * null instead of failing the parse.
     */
    @SerializedName("order_dispatched_complete")
    @Expose
    private String orderDispatchedComplete;

/**
* 
* @return
* The orderDispatchedComplete
*/
public String getOrderDispatchedComplete() {
return orderDispatchedComplete;
}

/**
* 
* @param orderDispatchedComplete
* The order_dispatched_complete
*/
    public void setOrderDispatchedComplete(String orderDispatchedComplete) {
        this.orderDispatchedComplete = orderDispatchedComplete;
    }
    @SerializedName("order_delivered")
    @Expose
    private String orderDelivered;

/**
* 
* @return
* The orderDelivered
*/
public String getOrderDelivered() {
return orderDelivered;
}

/**
* 
* @param orderDelivered
* The order_delivered
*/
    public void setOrderDelivered(String orderDelivered) {
        this.orderDelivered = orderDelivered;
    }

    /**
     * Delivery follows the same two-key pattern as dispatch, with order_delivered and
     * order_delivered_complete.
     */
    @SerializedName("order_delivered_complete")
    @Expose
    private String orderDeliveredComplete;

/**
*
* @return
* The orderDeliveredComplete
*/
    public String getOrderDeliveredComplete() {
        return orderDeliveredComplete;
    }

/**
*
* @param orderDeliveredComplete
* The order_delivered_complete
*/
    public void setOrderDeliveredComplete(String orderDeliveredComplete) {
        this.orderDeliveredComplete = orderDeliveredComplete;
    }

}
