/*
 * An entry of the fall and pico group with a question, answer and image URL. Unlike the dress and
 * lehenga entries, charges here is one String, so a JSON array under charges would fail to parse
 * into this field.
 */
package com.synera.android.models.stitchingworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An entry of the fall and pico group; charges is a single charge token.
 */
public class FallAndPico {

    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("answer")
    @Expose
    private String answer;
    @SerializedName("charges")
    @Expose
    private String charges;
    @SerializedName("image")
    @Expose
    private String image;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getCharges() {
        return charges;
    }

    public String getImage() {
        return image;
    }
}
