/*
 * Gson model of a question with its id, text, type and a list of child questions of the same type,
 * so one object can hold a nested tree of questions.
 */
package com.synera.android.models.surveys;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A survey or review question; a checked review question shows its child questions.
 */
public class Question {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("child_questions")
    @Expose
    private List<Question> childQuestions;
    /**
     * With no SerializedName, Gson maps this flag to the JSON key selected; it is false when that
     * key is absent and is changed at run time through setSelected.
     */
    @Expose
    private boolean selected;

    public Integer getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getType() {
        return type;
    }

    public List<Question> getChildQuestions() {
        return childQuestions;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
