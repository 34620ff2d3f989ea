/*
 * Gson fills every field from the upper-case keys of the response. There are no setters, and the
 * getters keep the key names so each value can be matched to its key when handed on.
 */
package com.synera.android.models.Paytm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Parameters for the Paytm SDK, handed to it under the same names.
 */
public class PaytmSdkCreateParams {

    /**
     * Each field name is its key with the first letter lowered. The annotation, not the name,
     * fixes the key, so renaming a field does not change the JSON key it reads.
     */
    @SerializedName("ORDER_ID")
    @Expose
    private String oRDERID;
    @SerializedName("MID")
    @Expose
    private String mID;
    @SerializedName("CUST_ID")
    @Expose
    private String cUSTID;
    @SerializedName("CHANNEL_ID")
    @Expose
    private String cHANNELID;
    @SerializedName("INDUSTRY_TYPE_ID")
    @Expose
    private String iNDUSTRYTYPEID;
    @SerializedName("WEBSITE")
    @Expose
    private String wEBSITE;
    /**
     * The only number among them is this boxed Double; all other fields are strings, and each is
     * null when absent.
     */
    @SerializedName("TXN_AMOUNT")
    @Expose
    private Double tXNAMOUNT;
    @SerializedName("THEME")
    @Expose
    private String tHEME;
    @SerializedName("EMAIL")
    @Expose
    private String eMAIL;
    @SerializedName("MOBILE_NO")
    @Expose
    private String mOBILENO;
    /**
     * Both URLs are kept exactly as sent; nothing here checks or builds them.
     */
    @SerializedName("CALLBACK_URL")
    @Expose
    private String cALLBACKURL;
    @SerializedName("CHECKSUM_GENERATE_URL")
    @Expose
    private String cHECKSUMGENERATEURL;

    public String getORDERID() {
        return oRDERID;
    }

    public String getMID() {
        return mID;
    }

    public String getCUSTID() {
        return cUSTID;
    }

    public String getCHANNELID() {
        return cHANNELID;
    }

    public String getINDUSTRYTYPEID() {
        return iNDUSTRYTYPEID;
    }

    public String getWEBSITE() {
        return wEBSITE;
    }

    public Double getTXNAMOUNT() {
        return tXNAMOUNT;
    }

    public String getTHEME() {
        return tHEME;
    }

    public String getEMAIL() {
        return eMAIL;
    }

    public String getMOBILENO() {
        return mOBILENO;
    }

    public String getCALLBACKURL() {
        return cALLBACKURL;
    }

    public String getCHECKSUMGENERATEURL() {
        return cHECKSUMGENERATEURL;
    }
}
