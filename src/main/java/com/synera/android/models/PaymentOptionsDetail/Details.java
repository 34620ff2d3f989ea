/*
 * Totals and options of the payment details response as Gson reads them. Nothing is computed here:
 * each getter returns the parsed value, and walletDiscount and paymentOptions are separate nested
 * objects.
 */
package com.synera.android.models.PaymentOptionsDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Details {

    @SerializedName("hex_symbol")
    @Expose
    private String hexSymbol;
    /**
     * The key string_symbol is stored as strCurrencySymbol. Because the annotation fixes the key,
     * renaming the field does not change the mapping.
     */
    @SerializedName("string_symbol")
    @Expose
    private String strCurrencySymbol;
    @SerializedName("symbol")
    @Expose
    private String symbol;
    @SerializedName("item_count")
    @Expose
    private Integer itemCount;
    /**
     * Amounts are boxed Doubles, null when absent, so callers must check before unboxing.
     */
    @SerializedName("item_total")
    @Expose
    private Double itemTotal;
    @SerializedName("shipping_total")
    @Expose
    private Double shippingTotal;
    @SerializedName("discount")
    @Expose
    private Double discount;
    @SerializedName("total")
    @Expose
    private Double total;
    @SerializedName("wallet_discount")
    @Expose
    private WalletDiscount walletDiscount;
    /**
     * Primitive, so a missing key leaves it false.
     */
    @SerializedName("show_mail_us")
    @Expose
    private boolean showMailUs;
    /**
     * Null when the response has no payment_options object.
     */
    @SerializedName("payment_options")
    @Expose
    private PaymentOptions paymentOptions;

    public String getHexSymbol() {
        return hexSymbol;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public Double getItemTotal() {
        return itemTotal;
    }

    public Double getShippingTotal() {
        return shippingTotal;
    }

    public Double getDiscount() {
        return discount;
    }

    public Double getTotal() {
        return total;
    }

    public WalletDiscount getWalletDiscount() {
        return walletDiscount;
    }

    public boolean isShowMailUs() {
        return showMailUs;
    }

    public PaymentOptions getPaymentOptions() {
        return paymentOptions;
    }
}
