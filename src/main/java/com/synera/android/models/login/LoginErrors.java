/*
 * Gson model of a failed login body; its errors list is returned as parsed, null when the key is
 * absent.
 */
package com.synera.android.models.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Failed login body: {"errors": ["message", ...]}.
 */
public class LoginErrors {

    @SerializedName("errors")
    @Expose
    private List<String> errors;

    public List<String> getErrors() {
        return errors;
    }

}
