/*
 * Carries the referral reward read from JSON by Gson. There are no setters, so every field is set
 * only through deserialization, and each getter returns the stored value unchanged.
 */
package com.synera.android.async.wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the referral reward: amount, currency, message and the three steps shown.
 */
public class ReferralInfo {

    /**
     * Boxed, so a missing or null amount reads as null, not 0.
     */
    @SerializedName("amount")
    @Expose
    private Integer amount;
    /**
     * The currency symbol comes under three keys. Each is kept exactly as sent and is null when
     * absent.
     */
    @SerializedName("hex_symbol")
    @Expose
    private String hexSymbol;
    @SerializedName("string_symbol")
    @Expose
    private String stringSymbol;
    @SerializedName("symbol")
    @Expose
    private String symbol;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("referral_type")
    @Expose
    private String referralType;
    /**
     * Text of each step, one key per step, null when the server leaves a step out.
     */
    @SerializedName("step1")
    @Expose
    private String step1;
    @SerializedName("step2")
    @Expose
    private String step2;
    @SerializedName("step3")
    @Expose
    private String step3;

    public Integer getAmount() {
        return amount;
    }

    public String getHexSymbol() {
        return hexSymbol;
    }

    public String getStringSymbol() {
        return stringSymbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getMessage() {
        return message;
    }

    public String getReferralType() {
        return referralType;
    }

    public String getStep1() {
        return step1;
    }

    public String getStep2() {
        return step2;
    }

    public String getStep3() {
        return step3;
    }
}
