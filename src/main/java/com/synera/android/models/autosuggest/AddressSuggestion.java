/*
 * Gson fills a list of Prediction objects from the predictions key. It is null when the key is
 * missing, and an empty JSON array gives an empty list.
 */
package com.synera.android.models.autosuggest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Place autocomplete result for the address search.
 */
public class AddressSuggestion {

    @SerializedName("predictions")
    @Expose
    private List<Prediction> predictions;

    public List<Prediction> getPredictions() {
        return predictions;
    }

}
