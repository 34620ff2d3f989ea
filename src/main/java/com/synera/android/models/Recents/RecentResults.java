package com.synera.android.models.Recents;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one page of recently viewed products.
 */
public class RecentResults {

    @SerializedName("recent_design")
    @Expose
    private RecentDesign recentDesign;

    public RecentDesign getRecentDesign() {
        return recentDesign;
    }
}
