/*
 * Gson binds a JSON order summary into this bean field by field, using the key in each
 * @SerializedName, and the getters and setters only read and write those fields with no checks or
 * derived values. Every field is a boxed type, so any key missing from the JSON leaves that field
 * null, and callers must test it before unboxing.
 */
package com.synera.android.models.Paytm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderDetails {

    /**
     * total and ltvTotal are separate JSON values; nothing here computes one from the other or
     * from the item list.
     */
    @SerializedName("total")
    @Expose
    private Double total;
    @SerializedName("ltv_total")
    @Expose
    private Double ltvTotal;
    /**
     * Held as Integer, so Gson throws a JsonSyntaxException for a fractional value such as 49.5;
     * the Payu model keeps the same key as a Double.
     */
    @SerializedName("shipping")
    @Expose
    private Integer shipping;
    @SerializedName("user_email")
    @Expose
    private String userEmail;
    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("billing_address")
    @Expose
    private BillingAddress billingAddress;
    /**
     * Gson matches this key character for character, so changing its spelling without the same
     * change in the JSON would leave the field null.
     */
    @SerializedName("shipping_adderess")
    @Expose
    private ShippingAdderess shippingAdderess;
    /**
     * couponUsed and couponCode are set independently; the class does not keep them consistent
     * with each other.
     */
    @SerializedName("coupon_used")
    @Expose
    private Boolean couponUsed;
    @SerializedName("coupon_code")
    @Expose
    private String couponCode;
    @SerializedName("referral_discount")
    @Expose
    private Double referralDiscount;
    @SerializedName("refund_discount")
    @Expose
    private Double refundDiscount;
    /**
     * Starts as null and stays null when the JSON has no item_details key, so callers must check
     * before iterating; an empty JSON array gives an empty list instead.
     */
    @SerializedName("item_details")
    @Expose
    private List<ItemDetail> itemDetails = null;

    @SerializedName("order_cashback_msg")
    @Expose
    private String orderCashbackMsg;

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

    public Integer getShipping() {
        return shipping;
    }

    public void setShipping(Integer shipping) {
        this.shipping = shipping;
    }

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

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public Double getReferralDiscount() {
        return referralDiscount;
    }

    public void setReferralDiscount(Double referralDiscount) {
        this.referralDiscount = referralDiscount;
    }

    public Double getRefundDiscount() {
        return refundDiscount;
    }

    public void setRefundDiscount(Double refundDiscount) {
        this.refundDiscount = refundDiscount;
    }

    public List<ItemDetail> getItemDetails() {
        return itemDetails;
    }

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
