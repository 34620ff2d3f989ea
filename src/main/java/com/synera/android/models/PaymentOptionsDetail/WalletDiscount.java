/*
 * Two wallet amounts parsed by Gson as boxed Floats, unlike the Double amounts in Details. Either
 * is null when its key is absent.
 */
package com.synera.android.models.PaymentOptionsDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WalletDiscount {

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
