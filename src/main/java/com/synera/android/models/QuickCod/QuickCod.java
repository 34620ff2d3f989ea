/*
 * Gson binds this bean from JSON with three Boolean flags, a list of design ids and a phone
 * string; the accessors neither check nor derive anything.
 */
package com.synera.android.models.QuickCod;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuickCod {

    @SerializedName("charges_available")
    @Expose
    private Boolean chargesAvailable;

    @SerializedName("available")
    @Expose
    private Boolean available;

    /**
     * Null until the JSON supplies not_available_design_ids, so callers must null-check before
     * calling contains or iterating.
     */
    @SerializedName("not_available_design_ids")
    @Expose
    private List<Integer> notAvailableDesignIds = null;

    @SerializedName("otp_verified")
    @Expose
    private Boolean otpVerified;

    @SerializedName("valid_phone")
    @Expose
    private String validPhone;

    public Boolean getChargesAvailable() {
        return chargesAvailable;
    }

    public void setChargesAvailable(Boolean chargesAvailable) {
        this.chargesAvailable = chargesAvailable;
    }

    /**
     * Returns a boxed Boolean that is null when the key was absent; unboxing it directly in a
     * condition throws NullPointerException.
     */
    public Boolean getAvailable() {
        return available;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    public List<Integer> getNotAvailableDesignIds() {
        return notAvailableDesignIds;
    }

    public void setNotAvailableDesignIds(List<Integer> notAvailableDesignIds) {
        this.notAvailableDesignIds = notAvailableDesignIds;
    }

    public Boolean getOtpVerified() {
        return otpVerified;
    }

    public void setOtpVerified(Boolean otpVerified) {
        this.otpVerified = otpVerified;
    }

    /**
     * Returned exactly as received; no format check is made on it here.
     */
    public String getValidPhone() {
        return validPhone;
    }

    public void setValidPhone(String validPhone) {
        this.validPhone = validPhone;
    }


}
