/*
 * Holds one order that Gson parses from JSON, with its line items as a list of Design objects and
 * the currency fields that apply to them. Most field names differ from their JSON keys: state
 * becomes status, created_at becomes orderDate, id becomes orderNumber, and so on. Renaming a
 * field leaves parsing unchanged, but editing a @SerializedName value changes which key is read.
 * getDesigns is the only method that does more than get or set: before it returns the list, it
 * passes the order's three currency values into every Design.
 */
package com.synera.android.models.ordernotifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrderNotifications {

    @SerializedName("discounts")
    @Expose
    private String discount;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("state")
    @Expose
    private String status;
    /**
     * The money amounts (total, item_total, discounts, shipping) are kept as strings exactly as
     * sent; this class does no parsing or summing of them.
     */
    @SerializedName("total")
    @Expose
    private String totalPrice;
    @SerializedName("created_at")
    @Expose
    private String orderDate;
    @SerializedName("tracking_number")
    @Expose
    private String trackingNumber;
    @SerializedName("courier_company")
    @Expose
    private String trackingPartner;
    /**
     * The order id is a String, and Gson's string adapter also accepts a JSON number here and
     * stores its text.
     */
    @SerializedName("id")
    @Expose
    private String orderNumber;
    @SerializedName("item_total")
    @Expose
    private String itemTotal;
    @SerializedName("hex_symbol")
    @Expose
    private String hexCode;
    @SerializedName("currency_symbol")
    @Expose
    private String currencySymbol;
    @SerializedName("string_symbol")
    @Expose
    private String strCurrencySymbol;
    @SerializedName("shipping")
    @Expose
    private String shipping;
    @SerializedName("cod")
    @Expose
    private String cod;
    @SerializedName("bundleFrom")
    @Expose
    private String bundleFrom;
    @SerializedName("PushImageHandler")
    @Expose
    private String PushImageHandler;

    /**
     * Starts as an empty list, so an order whose JSON lacks line_items yields an empty list, not
     * null; a JSON null or setDesigns(null) can still make it null.
     */
    @SerializedName("line_items")
    @Expose
    private List<Design> designs = new ArrayList<>();

    public String getBundleFrom() {
        return bundleFrom;
    }

    public void setBundleFrom(String bundleFrom) {
        this.bundleFrom = bundleFrom;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTrackingPartner() {
        return trackingPartner;
    }

    public void setTrackingPartner(String trackingPartner) {
        this.trackingPartner = trackingPartner;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getHexCode() {
        return hexCode;
    }

    public void setHexCode(String hexCode) {
        this.hexCode = hexCode;
    }

    public String getShipping() {
        return shipping;
    }

    public void setShipping(String shipping) {
        this.shipping = shipping;
    }

    public String getCod() {
        return cod;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public String getItemTotal() {
        return itemTotal;
    }

    public void setItemTotal(String itemTotal) {
        this.itemTotal = itemTotal;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public String getPushImageHandler() {
        return PushImageHandler;
    }

    public void setPushImageHandler(String pushImageHandler) {
        // The field name starts with a capital letter, so the parameter differs in case and needs
        // no this. qualifier.
        PushImageHandler = pushImageHandler;
    }

    public List<Design> getDesigns() {
        // The null check avoids a NullPointerException when the list has been set to null. Each
        // call pushes the current hexCode, currencySymbol and strCurrencySymbol into every Design,
        // so currency values set after a call reach the designs only on the next call.
        if (designs != null)
            for (Design design : designs) design.setCurrency(hexCode, currencySymbol, strCurrencySymbol);
        return designs;
    }

    public void setDesigns(List<Design> designs) {
        this.designs = designs;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

    public void setStrCurrencySymbol(String strCurrencySymbol) {
        this.strCurrencySymbol = strCurrencySymbol;
    }
}
