/*
 * Models the cart response decoded by Gson: a list of line items plus totals, currency symbols,
 * discount offers and several display messages. Each field takes the JSON key in its
 * @SerializedName annotation, or its own name when there is none. The accessors only read or write
 * fields, except setCartCouponPromotionTime, which parses a string into the stored Long. Totals
 * arrive in mixed forms, some as String and some as Double, and are kept as received.
 */
package com.synera.android.models.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Cart {

    /**
     * Starts as an empty ArrayList, so when the line_items key is absent the list stays empty
     * instead of null. An explicit JSON null still replaces it with null.
     */
    @SerializedName("line_items")
    @Expose
    private List<LineItem> lineItems = new ArrayList<LineItem>();
    @SerializedName("hex_symbol")
    @Expose
    private String hexSymbol;
    /**
     * itemTotal, discount and total are Strings kept as sent and not parsed into numbers here,
     * unlike shippingTotal and grandTotal below.
     */
    @SerializedName("item_total")
    @Expose
    private String itemTotal;
    @Expose
    private String discount;
    @Expose
    private String total;
    @SerializedName("string_symbol")
    @Expose
    private String strCurrencySymbol;
    @SerializedName("symbol")
    @Expose
    private String symbol;
    /**
     * Has no annotation name, so the key is wallet_discount itself, and the getter and setter keep
     * the underscore.
     */
    @Expose
    private Float wallet_discount;
    @SerializedName("shipping_total")
    @Expose
    private Double shippingTotal;
    @SerializedName("grand_total")
    @Expose
    private Double grandTotal;
    /**
     * Filled from promotional_discount_offer. The field name says shipping, but the key is what
     * Gson matches.
     */
    @SerializedName("promotional_discount_offer")
    @Expose
    private String shippingDiscountOffer;
    /**
     * Filled from additional_discount_offer, whatever the field name suggests.
     */
    @SerializedName("additional_discount_offer")
    @Expose
    private String minimumOrderDiscount;
    /**
     * Null when messages is absent. getMessages returns this same array, so writes into it change
     * the cart's own array.
     */
    @SerializedName("messages")
    @Expose
    private String[] messages;
    @Expose
    @SerializedName("total_cod_charges")
    private Double totalCodCharges;

    @Expose
    @SerializedName("imp_message")
    private ImpMessage impMessage;

    /**
     * Gson writes this Long straight from the JSON number; the string-taking setter below plays no
     * part in parsing.
     */
    @Expose
    @SerializedName("cart_coupon_promotion_time")
    private Long cartCouponPromotionTime;

    @Expose
    @SerializedName("cart_coupon_timer_msg")
    private String cartCouponTimerMsg;

    @Expose
    @SerializedName("cart_coupon_offer_msg")
    private String cartCouponOfferMsg;

    @Expose
    @SerializedName("bmgn_message")
    private String cartBmgmMsg;

    /**
     * The field name is capitalised, but the key comes from wallet_usage_msg, so the capital has
     * no effect on parsing.
     */
    @Expose
    @SerializedName("wallet_usage_msg")
    private String WalletUsageMsg;

    @SerializedName("shipping_message")
    @Expose
    private String mShippingMsg;


    /**
     * @return The lineItems
     */
    public List<LineItem> getLineItems() {
        return lineItems;
    }

    /**
     * @param lineItems The line_items
     */
    public void setLineItems(List<LineItem> lineItems) {
        // Stores the given reference. Passing null replaces the default empty list, after which
        // getLineItems returns null.
        this.lineItems = lineItems;
    }

    /**
     * @return The hexSymbol
     */
    public String getHexSymbol() {
        return hexSymbol;
    }

    /**
     * @param hexSymbol The hex_symbol
     */
    public void setHexSymbol(String hexSymbol) {
        this.hexSymbol = hexSymbol;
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

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

    public void setStrCurrencySymbol(String strCurrencySymbol) {
        this.strCurrencySymbol = strCurrencySymbol;
    }

    public Float getWallet_discount() {
        return wallet_discount;
    }

    public void setWallet_discount(Float wallet_discount) {
        this.wallet_discount = wallet_discount;
    }

    public Double getShippingTotal() {
        return shippingTotal;
    }

    public void setShippingTotal(Double shippingTotal) {
        this.shippingTotal = shippingTotal;
    }

    public Double getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(Double grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getShippingDiscountOffer() {
        return shippingDiscountOffer;
    }

    public void setShippingDiscountOffer(String shippingDiscountOffer) {
        this.shippingDiscountOffer = shippingDiscountOffer;
    }

    public String getMinimumOrderDiscount() {
        return minimumOrderDiscount;
    }

    public void setMinimumOrderDiscount(String minimumOrderDiscount) {
        this.minimumOrderDiscount = minimumOrderDiscount;
    }

    public String[] getMessages() {
        return messages;
    }

    public void setMessages(String[] messages) {
        this.messages = messages;
    }

    public Double getTotalCodCharges() {
        return totalCodCharges;
    }

    public void setTotalCodCharges(Double totalCodCharges) {
        this.totalCodCharges = totalCodCharges;
    }

    public ImpMessage getImpMessage() {
        return impMessage;
    }

    public void setImpMessage(ImpMessage impMessage) {
        this.impMessage = impMessage;
    }

    public Long getCartCouponPromotionTime() {
        return cartCouponPromotionTime;
    }

    public void setCartCouponPromotionTime(String cartCouponPromotionTime) {
        // Parses the text with Long.valueOf, so "900" stores 900. A null, empty or non-numeric
        // string throws NumberFormatException before the assignment, leaving the old value in
        // place.
        this.cartCouponPromotionTime = Long.valueOf(cartCouponPromotionTime);
    }

    public String getCartCouponTimerMsg() {
        return cartCouponTimerMsg;
    }

    public void setCartCouponTimerMsg(String cartCouponTimerMsg) {
        this.cartCouponTimerMsg = cartCouponTimerMsg;
    }

    public String getCartCouponOfferMsg() {
        return cartCouponOfferMsg;
    }

    public void setCartCouponOfferMsg(String cartCouponOfferMsg) {
        this.cartCouponOfferMsg = cartCouponOfferMsg;
    }

    public String getCartBmgmMsg() {
        return cartBmgmMsg;
    }

    public void setCartBmgmMsg(String cartBmgmMsg) {
        this.cartBmgmMsg = cartBmgmMsg;
    }

    public String getWalletUsageMsg() {
        return WalletUsageMsg;
    }

    public void setWalletUsageMsg(String walletUsageMsg) {
        WalletUsageMsg = walletUsageMsg;
    }

    public String getmShippingMsg() {
        return mShippingMsg;
    }

    public void setmShippingMsg(String mShippingMsg) {
        this.mShippingMsg = mShippingMsg;
    }
}
