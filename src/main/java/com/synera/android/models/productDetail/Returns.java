/*
 * Gson model of a product's returns policy: three strings read from the JSON keys time, process
 * and refunds_or_replacements, each left null when its key is absent.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Returns {

    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("process")
    @Expose
    private String process;
    @SerializedName("refunds_or_replacements")
    @Expose
    private String refundsOrReplacements;

    public String getTime() {
        return time;
    }

    public String getProcess() {
        return process;
    }

    public String getRefundsOrReplacements() {
        return refundsOrReplacements;
    }
}
