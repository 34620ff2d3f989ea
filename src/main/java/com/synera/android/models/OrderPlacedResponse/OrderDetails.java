/*
 * Holds the order details that Gson reads from the JSON of an order placement response. Each field
 * is matched to the JSON key named in its @SerializedName. It nests a billing address, a shipping
 * address and a list of item details, and carries the money amounts as boxed Doubles. Only
 * itemDetails and orderCashbackMsg have initializers. Every other field stays null when its key is
 * absent. No logic runs here: callers read the parsed values through the getters.
 */
package com.synera.android.models.OrderPlacedResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrderDetails {

    @SerializedName("user_email")
    @Expose
    private String userEmail;
    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("coupon_code")
    @Expose
    private String couponCode;
    /**
     * Boxed Double, so this is null when the total key is missing. Unboxing it in arithmetic with
     * ltvTotal or shipping then throws NullPointerException, so check each amount before adding
     * them.
     */
    @SerializedName("total")
    @Expose
    private Double total;
    @SerializedName("ltv_total")
    @Expose
    private Double ltvTotal;
    @SerializedName("shipping")
    @Expose
    private Double shipping;
    @SerializedName("billing_address")
    @Expose
    private BillingAddress billingAddress;
    /**
     * Gson matches only the exact key shipping_adderess. Renaming the Java field or its accessors
     * is harmless, but changing the annotation string stops this field from being filled.
     */
    @SerializedName("shipping_adderess")
    @Expose
    private ShippingAdderess shippingAdderess;
    @SerializedName("coupon_used")
    @Expose
    private Boolean couponUsed;
    /**
     * Starts as an empty list, so an absent item_details key still leaves a list to iterate. An
     * explicit JSON null replaces it with null.
     */
    @SerializedName("item_details")
    @Expose
    private List<ItemDetail> itemDetails = new ArrayList<ItemDetail>();
    /**
     * The null initializer changes nothing, since reference fields already default to null. The
     * message stays null unless the response carries order_cashback_msg.
     */
    @SerializedName("order_cashback_msg")
    @Expose
    private String orderCashbackMsg = null;

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getLtvTotal() {
        return ltvTotal;
    }

    public void setLtvTotal(Double ltvTotal) {
        this.ltvTotal = ltvTotal;
    }

    public Double getShipping() {
        return shipping;
    }

    public void setShipping(Double shipping) {
        this.shipping = shipping;
    }

    public BillingAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public ShippingAdderess getShippingAdderess() {
        return shippingAdderess;
    }

    public void setShippingAdderess(ShippingAdderess shippingAdderess) {
        this.shippingAdderess = shippingAdderess;
    }

    public Boolean getCouponUsed() {
        return couponUsed;
    }

    public void setCouponUsed(Boolean couponUsed) {
        this.couponUsed = couponUsed;
    }

    public List<ItemDetail> getItemDetails() {
        return itemDetails;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getItemDetails. Passing null makes the getter return null.
     */
    public void setItemDetails(List<ItemDetail> itemDetails) {
        this.itemDetails = itemDetails;
    }

    public String getOrderCashbackMsg() {
        return orderCashbackMsg;
    }

    public void setOrderCashbackMsg(String orderCashbackMsg) {
        this.orderCashbackMsg = orderCashbackMsg;
    }
}
