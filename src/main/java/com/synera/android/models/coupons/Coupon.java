package com.synera.android.models.coupons;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.designers.DesignerDetails;

/**
 * A designer coupon: its code, what it gives and the designer who offers it.
 */
public class Coupon {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("designer")
    @Expose
    private DesignerDetails designer;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public DesignerDetails getDesigner() {
        return designer;
    }

}
