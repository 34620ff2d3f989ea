/*
 * One slot per payment method in the response, each holding a PaymentOption parsed by Gson.
 */
package com.synera.android.models.PaymentOptionsDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentOptions {

    /**
     * Each method has its own key. A key missing from the response leaves that field null, so
     * every getter here may return null.
     */
    @SerializedName("credit_debit_card")
    @Expose
    private PaymentOption creditDebitCard;
    @SerializedName("net_banking")
    @Expose
    private PaymentOption netBanking;
    @SerializedName("bank_deposit")
    @Expose
    private PaymentOption bankDeposit;
    @SerializedName("paytm")
    @Expose
    private PaymentOption paytm;
    @SerializedName("paypal")
    @Expose
    private PaymentOption paypal;

    public PaymentOption getCreditDebitCard() {
        return creditDebitCard;
    }

    public PaymentOption getNetBanking() {
        return netBanking;
    }

    public PaymentOption getBankDeposit() {
        return bankDeposit;
    }

    public PaymentOption getPaytm() {
        return paytm;
    }

    public PaymentOption getPaypal() {
        return paypal;
    }
}
