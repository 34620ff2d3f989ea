package com.synera.android.models.surveys;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model for the feedback payload. Gson fills fields directly, so setter names play no part in
 * parsing. Here setHeading differs from the field name headings.
 */
public class FeedBack {

    @SerializedName("feedback_eligibility")
    @Expose
    private Boolean feedbackEligibility;
    @SerializedName("headings")
    @Expose
    private Headings headings;
    @SerializedName("order_id")
    @Expose
    private Integer orderId;
    /**
     * The JSON key "survey_questions" fills the field named survey. The field name can change
     * freely as long as this annotation stays.
     */
    @SerializedName("survey_questions")
    @Expose
    private Survey survey;
    /**
     * Starts empty, so an absent "line_items" yields an empty list. reviewQuestions has no such
     * default and is null when its key is absent.
     */
    @SerializedName("line_items")
    @Expose
    private List<LineItem> lineItems = new ArrayList<LineItem>();
    @SerializedName("review_questions")
    @Expose
    private List<Question> reviewQuestions;


    /**
     *
     * @return
     * The feedbackEligibility
     */
    public Boolean getFeedbackEligibility() {
        return feedbackEligibility;
    }

    /**
     *
     * @param feedbackEligibility
     * The feedback_eligibility
     */
    public void setFeedbackEligibility(Boolean feedbackEligibility) {
        this.feedbackEligibility = feedbackEligibility;
    }

    /**
     *
     * @return
     * The headings
     */
    public Headings getHeadings() {
        return headings;
    }

    /**
     *
     * @param headings
     * The headings
     */
    public void setHeading(Headings headings) {
        this.headings = headings;
    }

    /**
     *
     * @return
     * The orderId
     */
    public Integer getOrderId() {
        return orderId;
    }

    /**
     *
     * @param orderId
     * The order_id
     */
    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    /**
     *
     * @return
     * The survey
     */
    public Survey getSurvey() {
        return survey;
    }

    /**
     *
     * @param survey
     * The survey
     */
    public void setSurvey(Survey survey) {
        this.survey = survey;
    }
    /**
     *
     * @return
     * The lineItems
     */
    public List<LineItem> getLineItems() {
        return lineItems;
    }

    /**
     *
     * @param lineItems
     * The line_items
     */
    public void setLineItems(List<LineItem> lineItems) {
        this.lineItems = lineItems;
    }
    /**
     *
     * @return
     * The reviewQuestions
     */
    public List<Question> getReviewQuestions() {
        return reviewQuestions;
    }
    /**
     *
     * @param reviewQuestions
     * The review_questions
     */
    public void setReviewQuestions(List<Question> reviewQuestions) {
        this.reviewQuestions = reviewQuestions;
    }

}
