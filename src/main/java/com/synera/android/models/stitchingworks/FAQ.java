/*
 * Gson model of one FAQ entry with a question and answer and three optional charge lists for
 * blouse, dress and lehenga stitching. All three element types share BlouseStitchingCharge's
 * fields, so they differ only in type.
 */
package com.synera.android.models.stitchingworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FAQ {

    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("answer")
    @Expose
    private String answer;
    /**
     * A list whose key is missing stays null, so an entry with only blouse charges leaves the
     * other two lists null rather than empty.
     */
    @SerializedName("blouse_stitching_charges")
    @Expose
    private List<BlouseStitchingCharge> blouseStitchingCharges;
    @SerializedName("dress_stitching_charges")
    @Expose
    private List<DressStitchingCharge> dressStitchingCharges;
    @SerializedName("lehenga_stitching_charges")
    @Expose
    private List<LehengaStitchingCharge> lehengaStitchingCharges;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public List<BlouseStitchingCharge> getBlouseStitchingCharges() {
        return blouseStitchingCharges;
    }

    public List<DressStitchingCharge> getDressStitchingCharges() {
        return dressStitchingCharges;
    }

    public List<LehengaStitchingCharge> getLehengaStitchingCharges() {
        return lehengaStitchingCharges;
    }
}
