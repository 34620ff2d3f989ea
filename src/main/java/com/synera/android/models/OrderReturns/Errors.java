package com.synera.android.models.OrderReturns;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Error body of a failed return request: {"errors": ["message", ...]}.
 */
public class Errors {

    @SerializedName("errors")
    @Expose
    private String[] errors;

    public String[] getErrors() {
        return errors;
    }
}
