package com.synera.android.models.errors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Error body with a single message, {"error": "..."} (returns and refunds).
 */
public class Error {

    @SerializedName("error")
    @Expose
    private String error;

    public String getError() {
        return error;
    }

}
