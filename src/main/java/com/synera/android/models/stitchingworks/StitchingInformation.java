/*
 * Gson model of the stitching information dialog's content. It nests the question groups: FAQ
 * entries carry charge lists, BlouseStitching only an image, FallAndPico a single charge string,
 * DressStitching and LahengaStitching lists of Charge_ and Charge__, and ContactU phone numbers.
 * Every list is null when its key is absent.
 */
package com.synera.android.models.stitchingworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Title, description and the question groups of the stitching information dialog.
 */
public class StitchingInformation {

    @SerializedName("title")
    @Expose
    private String title;
    /**
     * description and descriptionLogos are separate lists; nothing here ties their lengths
     * together, so matching them by index needs a bounds check.
     */
    @SerializedName("description")
    @Expose
    private List<String> description;
    @SerializedName("description_logos")
    @Expose
    private List<String> descriptionLogos;
    /**
     * The field is named fAQs and read through getFAQs, while the JSON key is faqs.
     */
    @SerializedName("faqs")
    @Expose
    private List<FAQ> fAQs;
    @SerializedName("blouse_stitching")
    @Expose
    private List<BlouseStitching> blouseStitching;
    @SerializedName("fall_and_pico")
    @Expose
    private List<FallAndPico> fallAndPico;
    @SerializedName("dress_stitching")
    @Expose
    private List<DressStitching> dressStitching;
    /**
     * The key keeps the lahenga spelling, matching the LahengaStitching class.
     */
    @SerializedName("lahenga_stitching")
    @Expose
    private List<LahengaStitching> lahengaStitching;
    @SerializedName("contact_us")
    @Expose
    private List<ContactU> contactUs;

    public String getTitle() {
        return title;
    }

    public List<String> getDescription() {
        return description;
    }

    public List<String> getDescriptionLogos() {
        return descriptionLogos;
    }

    public List<FAQ> getFAQs() {
        return fAQs;
    }

    public List<BlouseStitching> getBlouseStitching() {
        return blouseStitching;
    }

    public List<FallAndPico> getFallAndPico() {
        return fallAndPico;
    }

    public List<DressStitching> getDressStitching() {
        return dressStitching;
    }

    public List<LahengaStitching> getLahengaStitching() {
        return lahengaStitching;
    }

    public List<ContactU> getContactUs() {
        return contactUs;
    }
}
