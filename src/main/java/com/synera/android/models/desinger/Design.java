package com.synera.android.models.desinger;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An entry of a designer's reviewed designs, wrapping the design itself.
 */
public class Design {

    @SerializedName("design")
    @Expose
    private Design_ design;

    public Design_ getDesign() {
        return design;
    }

}
