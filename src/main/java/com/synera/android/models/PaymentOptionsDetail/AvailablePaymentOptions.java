package com.synera.android.models.PaymentOptionsDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the payment details response: totals of the cart and the payment options offered.
 */
public class AvailablePaymentOptions {

    @SerializedName("details")
    @Expose
    private Details details;

    public Details getDetails() {
        return details;
    }
}
