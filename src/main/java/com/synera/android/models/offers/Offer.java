/*
 * Holds one offer that Gson parses from JSON, with each field filled from the key in its
 * @SerializedName and read back through plain getters and setters that do no checks or
 * conversions. All fields are boxed types, so a key missing from the JSON leaves the field null.
 * Unboxing getPercentOff, getEndDate or getDesignerId into a primitive would then throw a
 * NullPointerException.
 */
package com.synera.android.models.offers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Offer {

    @SerializedName("code")
    @Expose
    private String code;
    /**
     * The end date arrives as a number, and the expiry is stored separately as text from
     * expires_on; nothing here keeps the two consistent.
     */
    @SerializedName("end_date")
    @Expose
    private Long endDate;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("percent_off")
    @Expose
    private Integer percentOff;
    /**
     * The keys desinger_name and designer_name fill two separate fields, and neither getter falls
     * back to the other, so callers must read the one whose key the JSON carries.
     */
    @SerializedName("desinger_name")
    @Expose
    private String desingerName;
    @SerializedName("designer_name")
    @Expose
    private String designerName;
    @SerializedName("expires_on")
    @Expose
    private String expiresOn;
    @SerializedName("designer_photo")
    @Expose
    private String designerPhoto;
    /**
     * The id is kept as an Integer, so a missing designer_id stays null rather than turning into
     * 0.
     */
    @SerializedName("designer_id")
    @Expose
    private Integer designerId;

    /**
     * 
     * @return
     *     The designerId
     */
    public Integer getDesignerId() {
        return designerId;
    }

    /**
     * 
     * @param designerId
     *     The designer_id
     */
    public void setDesignerId(Integer designerId) {
        this.designerId = designerId;
    }

    /**
     * 
     * @return
     *     The designerPhoto
     */
    public String getDesignerPhoto() {
        return designerPhoto;
    }

    /**
     * 
     * @param designerPhoto
     *     The designer_photo
     */
    public void setDesignerPhoto(String designerPhoto) {
        this.designerPhoto = designerPhoto;
    }

    public String getDesingerName() {
        return desingerName;
    }

    public void setDesingerName(String desingerName) {
        this.desingerName = desingerName;
    }

    /**
     * 
     * @return
     *     The designerName
     */
    public String getDesignerName() {
        return designerName;
    }

    /**
     * 
     * @param designerName
     *     The designer_name
     */
    public void setDesignerName(String designerName) {
        this.designerName = designerName;
    }

    /**
     * 
     * @return
     *     The percentOff
     */
    public Integer getPercentOff() {
        return percentOff;
    }

    /**
     * 
     * @param percentOff
     *     The percent_off
     */
    public void setPercentOff(Integer percentOff) {
        this.percentOff = percentOff;
    }

    /**
     * 
     * @return
     *     The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * 
     * @param description
     *     The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 
     * @return
     *     The endDate
     */
    public Long getEndDate() {
        return endDate;
    }

    /**
     * 
     * @param endDate
     *     The end_date
     */
    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    /**
     * 
     * @return
     *     The code
     */
    public String getCode() {
        return code;
    }

    /**
     * 
     * @param code
     *     The code
     */
    public void setCode(String code) {
        this.code = code;
    }


    public String getExpiresOn() {
        return expiresOn;
    }


    public void setExpiresOn(String expiresOn) {
        this.expiresOn = expiresOn;
    }

}
