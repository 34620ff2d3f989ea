/*
 * Carries the display strings for a survey as Gson reads them: one overall heading, one
 * sub-heading each for the promoters, detractors and neutral groups, and a line-item heading. Each
 * field is a String that stays null when its key is absent, and the class does no formatting or
 * fallback.
 */
package com.synera.android.models.surveys;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Headings {

    @SerializedName("survey_heading")
    @Expose
    private String surveyHeading;
    /**
     * The three sub-heading keys use the same group names as the promoters, detractors and neutral
     * question lists in Survey.
     */
    @SerializedName("promoters_sub_heading")
    @Expose
    private String promotersSubHeading;
    @SerializedName("detractors_sub_heading")
    @Expose
    private String detractorsSubHeading;
    @SerializedName("neutral_sub_heading")
    @Expose
    private String neutralSubHeading;
    @SerializedName("lineitem_heading")
    @Expose
    private String lineitemHeading;

    /**
     *
     * @return
     * The surveyHeading
     */
    public String getSurveyHeading() {
        return surveyHeading;
    }

    /**
     *
     * @param surveyHeading
     * The survey_heading
     */
    public void setSurveyHeading(String surveyHeading) {
        this.surveyHeading = surveyHeading;
    }

    /**
     *
     * @return
     * The promotersSubHeading
     */
    public String getPromotersSubHeading() {
        return promotersSubHeading;
    }

    /**
     *
     * @param promotersSubHeading
     * The promoters_sub_heading
     */
    public void setPromotersSubHeading(String promotersSubHeading) {
        this.promotersSubHeading = promotersSubHeading;
    }

    /**
     *
     * @return
     * The detractorsSubHeading
     */
    public String getDetractorsSubHeading() {
        return detractorsSubHeading;
    }

    /**
     *
     * @param detractorsSubHeading
     * The detractors_sub_heading
     */
    public void setDetractorsSubHeading(String detractorsSubHeading) {
        this.detractorsSubHeading = detractorsSubHeading;
    }

    /**
     *
     * @return
     * The neutralSubHeading
     */
    public String getNeutralSubHeading() {
        return neutralSubHeading;
    }

    /**
     *
     * @param neutralSubHeading
     * The neutral_sub_heading
     */
    public void setNeutralSubHeading(String neutralSubHeading) {
        this.neutralSubHeading = neutralSubHeading;
    }

    /**
     *
     * @return
     * The lineitemHeading
     */
    public String getLineitemHeading() {
        return lineitemHeading;
    }

    /**
     *
     * @param lineitemHeading
     * The lineitem_heading
     */
    public void setLineitemHeading(String lineitemHeading) {
        this.lineitemHeading = lineitemHeading;
    }

}
