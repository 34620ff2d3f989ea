package com.synera.android.models.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Failed social (Facebook) login body: {"error": "message"}.
 */
public class SocialLoginErrors {

    @SerializedName("error")
    @Expose
    private String error;

    public String getError() {
        return error;
    }

}
