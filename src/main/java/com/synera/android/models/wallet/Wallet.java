/*
 * Holds the referral and return balances as boxed Floats that stay null when the JSON omits them,
 * so callers must check for null before unboxing.
 */
package com.synera.android.models.wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Wallet {

    @SerializedName("referral_amount")
    @Expose
    private Float referralAmount;
    @SerializedName("return_amount")
    @Expose
    private Float returnAmount;

    public Float getReferralAmount() {
        return referralAmount;
    }

    public Float getReturnAmount() {
        return returnAmount;
    }
}
