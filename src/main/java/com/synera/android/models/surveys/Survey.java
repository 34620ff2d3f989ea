/*
 * Gson model that splits survey questions into three lists of Question objects, keyed promoters,
 * detractors and neutral. Each list starts empty, so a payload that lacks one of these keys still
 * yields an empty, non-null list rather than null.
 */
package com.synera.android.models.surveys;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Survey {

    @SerializedName("promoters")
    @Expose
    private List<Question> promoters = new ArrayList<Question>();
    @SerializedName("detractors")
    @Expose
    private List<Question> detractors = new ArrayList<Question>();
    @SerializedName("neutral")
    @Expose
    private List<Question> neutral = new ArrayList<Question>();


    /**
     *
     * @return
     * The promoters
     */
    public List<Question> getPromoters() {
        return promoters;
    }

    /**
     *
     * @param promoters
     * The promoters
     */
    public void setPromoters(List<Question> promoters) {
        // Each setter here keeps a reference to the caller's list without copying it, so later
        // changes to that list show through the matching getter.
        this.promoters = promoters;
    }

    /**
     *
     * @return
     * The detractors
     */
    public List<Question> getDetractors() {
        return detractors;
    }

    /**
     *
     * @param detractors
     * The detractors
     */
    public void setDetractors(List<Question> detractors) {
        this.detractors = detractors;
    }

    /**
     *
     * @return
     * The neutral
     */
    public List<Question> getNeutral() {
        return neutral;
    }

    /**
     *
     * @param neutral
     * The neutral
     */
    public void setNeutral(List<Question> neutral) {
        this.neutral = neutral;
    }


}
