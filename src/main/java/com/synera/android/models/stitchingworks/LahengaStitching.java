/*
 * An entry of the lehenga stitching group with question, answer, image URL and a list of Charge__
 * tokens. The class keeps the lahenga spelling of the key lahenga_stitching, while the charge
 * classes are spelled lehenga.
 */
package com.synera.android.models.stitchingworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LahengaStitching {

    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("answer")
    @Expose
    private String answer;
    /**
     * Each Charge__ has the two keys of BlouseStitchingCharge.
     */
    @SerializedName("charges")
    @Expose
    private List<Charge__> charges;
    @SerializedName("image")
    @Expose
    private String image;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public List<Charge__> getCharges() {
        return charges;
    }

    public String getImage() {
        return image;
    }
}
