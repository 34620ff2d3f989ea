/*
 * Gson fills each field from its JSON key; the three forms of the currency symbol are separate
 * strings, and total is its own Float rather than a sum taken from the nested Wallet.
 */
package com.synera.android.models.wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the user's wallet: the two balances, their total and the currency.
 */
public class WalletDetails {

    @SerializedName("hex_symbol")
    @Expose
    private String hexSymbol;
    @SerializedName("string_symbol")
    @Expose
    private String stringSymbol;
    @SerializedName("symbol")
    @Expose
    private String symbol;
    /**
     * total is kept as sent and never recomputed from the two wallet amounts, so nothing here
     * makes it equal their sum.
     */
    @SerializedName("total")
    @Expose
    private Float total;
    @SerializedName("wallet")
    @Expose
    private Wallet wallet;

    public String getHexSymbol() {
        return hexSymbol;
    }

    public String getStringSymbol() {
        return stringSymbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public Float getTotal() {
        return total;
    }

    public Wallet getWallet() {
        return wallet;
    }
}
