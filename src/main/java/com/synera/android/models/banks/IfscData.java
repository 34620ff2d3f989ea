package com.synera.android.models.banks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "data" of an IFSC lookup.
 */
public class IfscData {

    @SerializedName("IFSC")
    @Expose
    private String iFSC;

    public String getIFSC() {
        return iFSC;
    }

}
