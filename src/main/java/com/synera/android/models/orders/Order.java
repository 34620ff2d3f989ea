/*
 * Gson model of one order row, holding id, number, creation time, payment fields, total and
 * currency symbols, all read-only once parsed.
 */
package com.synera.android.models.orders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An order in the confirmed / cancelled order lists.
 */
public class Order {

    /**
     * Boxed, so id reads as null when the key is absent.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("number")
    @Expose
    private String number;
    /**
     * created_at stays the raw JSON string; no date parsing happens in this class.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("pay_type")
    @Expose
    private String payType;
    @SerializedName("payment_state")
    @Expose
    private String paymentState;
    /**
     * total is text, so any formatting with the currency fields below happens in the caller.
     */
    @SerializedName("total")
    @Expose
    private String total;
    /**
     * Four currency fields are carried: symbol plus the currency_symbol, hex_symbol and
     * string_symbol keys also found on LineItem; this class does not choose between them.
     */
    @SerializedName("symbol")
    @Expose
    private String symbol;
    @SerializedName("currency_symbol")
    @Expose
    private String currencySymbol;
    @SerializedName("hex_symbol")
    @Expose
    private String hexSymbol;
    @SerializedName("string_symbol")
    @Expose
    private String strCurrencySymbol;

    public Integer getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getPayType() {
        return payType;
    }

    public String getPaymentState() {
        return paymentState;
    }

    public String getTotal() {
        return total;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getHexSymbol() {
        return hexSymbol;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

}
