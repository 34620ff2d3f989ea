/*
 * Models one designer's part of an order in the returns data, as Gson builds it from JSON. It
 * carries return identifiers, return and order states, two sets of tracking fields, and the list
 * of returned line items. Return holds a list of these, and each one holds its LineItem list, so
 * parsed data runs from Return to DesignerOrder to LineItem. Three fields have initializers that
 * apply when their keys are missing: an empty line item list, and false for the bank info and
 * completed return flags. Every other field defaults to null, so Boolean getters can return null
 * and need a check before unboxing.
 */
package com.synera.android.models.OrderReturns;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DesignerOrder {
    @Expose
    @SerializedName("return_id")
    private Integer returnId;
    /**
     * return_designer_order_id is held as a Double, so an id sent as 42 prints as 42.0. Convert it
     * with longValue() or intValue() before turning it into text.
     */
    @Expose
    @SerializedName("return_designer_order_id")
    private Double returnDesignerOrderId;
    /**
     * Both a single id and a list of ids are mapped, each from its own key. No code here keeps the
     * two consistent. This field has no initializer, so it is null when the key is absent.
     */
    @Expose
    @SerializedName("return_designer_order_ids")
    private ArrayList<Double> returnDesignerOrderIdsList;
    @Expose
    @SerializedName("domestic")
    private Boolean domestic;
    /**
     * The return_tracking_* fields and the courier_company and tracking_number fields further down
     * map to separate JSON keys. No value is copied between them.
     */
    @Expose
    @SerializedName("return_tracking_filled")
    private Boolean returnTrackingFilled;
    @Expose
    @SerializedName("return_tracking_company")
    private String returnTrackingCompany;
    @Expose
    @SerializedName("return_tracking_number")
    private String returnTrackingNumber;
    @Expose
    @SerializedName("return_return_type")
    private String returnReturnType;
    @Expose
    @SerializedName("return_designer_order_state")
    private String returnDesignerOrderState;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("return_state")
    private String returnState;
    @Expose
    @SerializedName("fill_tracking_details")
    private Boolean fillTrackingDetails;
    @Expose
    @SerializedName("courier_company")
    private String courierCompany;
    @Expose
    @SerializedName("tracking_number")
    private String trackingNumber;
    /**
     * Empty by default, so an absent line_items key still gives a list to loop over. An explicit
     * JSON null in the response replaces it with null.
     */
    @Expose
    @SerializedName("line_items")
    private List<LineItem> lineItems = new ArrayList<LineItem>();
    /**
     * Maps the key req_bank_info, though the accessors are named getRequireBankInfo and
     * setRequireBankInfo. Defaults to false when the key is absent.
     */
    @Expose
    @SerializedName("req_bank_info")
    private Boolean requireBankInfo = false;
    /**
     * Maps the JSON key id and is kept as a String. It is separate from the numeric returnId
     * above.
     */
    @Expose
    @SerializedName("id")
    private String orderId;
    /**
     * Defaults to false when completed_return is absent, unlike the field of the same name in
     * Return.
     */
    @Expose
    @SerializedName("completed_return")
    private Boolean completedReturn = false;

    public Integer getReturnId() {
        return returnId;
    }

    public void setReturnId(Integer returnId) {
        this.returnId = returnId;
    }

    public Double getReturnDesignerOrderId() {
        return returnDesignerOrderId;
    }

    public void setReturnDesignerOrderId(Double returnDesignerOrderId) {
        this.returnDesignerOrderId = returnDesignerOrderId;
    }

    /**
     * Returns the stored ArrayList itself, not a copy. The result is null when
     * return_designer_order_ids was absent, since this field has no initializer.
     */
    public ArrayList<Double> getReturnDesignerOrderIdsList() {
        return returnDesignerOrderIdsList;
    }

    public void setReturnDesignerOrderIdsList(ArrayList<Double> returnDesignerOrderIdsList) {
        this.returnDesignerOrderIdsList = returnDesignerOrderIdsList;
    }

    public Boolean getDomestic() {
        return domestic;
    }

    public void setDomestic(Boolean domestic) {
        this.domestic = domestic;
    }

    public Boolean getReturnTrackingFilled() {
        return returnTrackingFilled;
    }

    public void setReturnTrackingFilled(Boolean returnTrackingFilled) {
        this.returnTrackingFilled = returnTrackingFilled;
    }

    public String getReturnTrackingCompany() {
        return returnTrackingCompany;
    }

    public void setReturnTrackingCompany(String returnTrackingCompany) {
        this.returnTrackingCompany = returnTrackingCompany;
    }

    public String getReturnTrackingNumber() {
        return returnTrackingNumber;
    }

    public void setReturnTrackingNumber(String returnTrackingNumber) {
        this.returnTrackingNumber = returnTrackingNumber;
    }

    public String getReturnReturnType() {
        return returnReturnType;
    }

    public void setReturnReturnType(String returnReturnType) {
        this.returnReturnType = returnReturnType;
    }

    public String getReturnDesignerOrderState() {
        return returnDesignerOrderState;
    }

    public void setReturnDesignerOrderState(String returnDesignerOrderState) {
        this.returnDesignerOrderState = returnDesignerOrderState;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getReturnState() {
        return returnState;
    }

    public void setReturnState(String returnState) {
        this.returnState = returnState;
    }

    public Boolean getFillTrackingDetails() {
        return fillTrackingDetails;
    }

    public void setFillTrackingDetails(Boolean fillTrackingDetails) {
        this.fillTrackingDetails = fillTrackingDetails;
    }

    public String getCourierCompany() {
        return courierCompany;
    }

    public void setCourierCompany(String courierCompany) {
        this.courierCompany = courierCompany;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public List<LineItem> getLineItems() {
        return lineItems;
    }

    public void setLineItems(List<LineItem> lineItems) {
        // Stores the given reference, so passing null removes the empty-list default that the
        // initializer set up.
        this.lineItems = lineItems;
    }

    public Boolean getRequireBankInfo() {
        return requireBankInfo;
    }

    public void setRequireBankInfo(Boolean requireBankInfo) {
        this.requireBankInfo = requireBankInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Boolean getCompletedReturn() {
        return completedReturn;
    }

    public void setCompletedReturn(Boolean completedReturn) {
        this.completedReturn = completedReturn;
    }
}
