package com.synera.android.models.stitchingworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Charge tokens (see StitchingWorks) for regular and custom blouse stitching. The other charge
 * classes of this package extend it, as they carry the same two keys.
 */
public class BlouseStitchingCharge {

    @SerializedName("regular")
    @Expose
    private String regular;
    @SerializedName("custom_stitched")
    @Expose
    private String customStitched;

    public String getRegular() {
        return regular;
    }

    public String getCustomStitched() {
        return customStitched;
    }
}
