package com.synera.android.models.banks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * IFSC lookup for a bank branch; status is "Success" when data is filled.
 */
public class fetchIFSCfromBranch {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private IfscData data;

    public String getStatus() {
        return status;
    }

    public IfscData getData() {
        return data;
    }

}
