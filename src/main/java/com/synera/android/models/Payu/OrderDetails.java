/*
 * Gson fills this bean from the same JSON keys as the Paytm order model, but with different Java
 * types: shipping is a Double and the coupon and discount fields are plain Object. The accessors
 * only read and write fields, with no validation or derived values, and any key absent from the
 * JSON leaves its boxed field null.
 */
package com.synera.android.models.Payu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrderDetails {

    @SerializedName("total")
    @Expose
    private Double total;
    @SerializedName("ltv_total")
    @Expose
    private Double ltvTotal;
    @SerializedName("shipping")
    @Expose
    private Double shipping;
    @SerializedName("user_email")
    @Expose
    private String userEmail;
    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("billing_address")
    @Expose
    private BillingAddress billingAddress;
    @SerializedName("shipping_adderess")
    @Expose
    private ShippingAdderess shippingAdderess;
    @SerializedName("coupon_used")
    @Expose
    private Boolean couponUsed;
    /**
     * Declared as Object, so Gson picks the runtime type from the JSON value: a string gives
     * String, a number gives Double, an object gives a map; callers must check with instanceof
     * before casting.
     */
    @SerializedName("coupon_code")
    @Expose
    private Object couponCode;
    /**
     * referralDiscount and refundDiscount follow the same rule, so a JSON 50 arrives as the Double
     * 50.0, not as an Integer.
     */
    @SerializedName("referral_discount")
    @Expose
    private Object referralDiscount;
    @SerializedName("refund_discount")
    @Expose
    private Object refundDiscount;
    /**
     * Initialised to an empty ArrayList, so a missing item_details key leaves an empty list rather
     * than null; an explicit JSON null still replaces it with null.
     */
    @SerializedName("item_details")
    @Expose
    private List<ItemDetail> itemDetails = new ArrayList<ItemDetail>();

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

    public Object getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(Object couponCode) {
        this.couponCode = couponCode;
    }

    public Object getReferralDiscount() {
        return referralDiscount;
    }

    public void setReferralDiscount(Object referralDiscount) {
        this.referralDiscount = referralDiscount;
    }

    public Object getRefundDiscount() {
        return refundDiscount;
    }

    public void setRefundDiscount(Object refundDiscount) {
        this.refundDiscount = refundDiscount;
    }

    public List<ItemDetail> getItemDetails() {
        return itemDetails;
    }

    /**
     * Stores the given list reference itself, so passing null discards the empty default.
     */
    public void setItemDetails(List<ItemDetail> itemDetails) {
        this.itemDetails = itemDetails;
    }

}
