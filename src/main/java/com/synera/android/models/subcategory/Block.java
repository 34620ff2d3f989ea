/*
 * Gson model of one block: a name, the key and value pair and an optional Photo, each filled from
 * the JSON key of the same name and null when that key is absent.
 */
package com.synera.android.models.subcategory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One block of a landing page; key and value say what it opens.
 */
public class Block {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("value")
    @Expose
    private String value;
    /**
     * Photo nests Sizes, whose main field holds the image string.
     */
    @SerializedName("photo")
    @Expose
    private Photo photo;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Photo getPhoto() {
        return photo;
    }
}
