package com.synera.android.models.PaymentOptionsDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One payment option: value is the pay type sent when creating the order, info the text shown.
 */
public class PaymentOption {

    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("info")
    @Expose
    private String info;
    @SerializedName("additional_charge")
    @Expose
    private Double additionalCharge;

    public String getValue() {
        return value;
    }

    public String getInfo() {
        return info;
    }

    public Double getAdditionalCharge() {
        return additionalCharge;
    }
}
