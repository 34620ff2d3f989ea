/*
 * Gson model of a contact entry with question and answer strings and a list of numbers. Each
 * number is kept as a String, so leading zeros and plus signs are preserved.
 */
package com.synera.android.models.stitchingworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An entry of the contact us group, with the numbers to call.
 */
public class ContactU {

    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("answer")
    @Expose
    private String answer;
    /**
     * Null when contact_numbers is missing.
     */
    @SerializedName("contact_numbers")
    @Expose
    private List<String> contactNumbers;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public List<String> getContactNumbers() {
        return contactNumbers;
    }
}
