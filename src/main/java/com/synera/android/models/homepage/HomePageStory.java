/*
 * Wraps the home page's story collections as Gson reads them. Only the collection list has a
 * getter.
 */
package com.synera.android.models.homepage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomePageStory {

    @Expose
    @SerializedName("total_story_collections")
    private Integer totalStoryCollections;
    @Expose
    @SerializedName("story_collection")
    private List<StoryCollection> storyCollection = null;
    @Expose
    @SerializedName("timer")
    private int timer = 0;

    /**
     * With this no-arg constructor present, Gson builds instances through it, so the timer
     * initializer runs. The two-argument constructor leaves timer at 0.
     */
    public HomePageStory(){}

    public HomePageStory(Integer totalStoryCollections, List<StoryCollection> storyCollection) {
        this.totalStoryCollections = totalStoryCollections;
        this.storyCollection = storyCollection;
    }

    public List<StoryCollection> getStoryCollection() {
        return storyCollection;
    }

}
