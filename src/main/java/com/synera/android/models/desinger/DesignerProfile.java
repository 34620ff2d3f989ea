package com.synera.android.models.desinger;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.designers.DesignerDetails;

/**
 * A designer's page header: the designer card's profile and counts, and whether the logged-in
 * user follows them.
 */
public class DesignerProfile extends DesignerDetails {

    @SerializedName("following")
    @Expose
    private Boolean following;

    public Boolean getFollowing() {
        return following;
    }

}
