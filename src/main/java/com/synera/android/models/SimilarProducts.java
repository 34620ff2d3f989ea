package com.synera.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.Recents.Design;

import java.util.List;

/**
 * Gson model of the similar products of a product page. Its products are shown by
 * SimilarProductsAdapter, which takes Recents.Design items.
 */
public class SimilarProducts {

    @SerializedName("designs")
    @Expose
    private List<Design> designs;

    public List<Design> getDesigns() {
        return designs;
    }
}
