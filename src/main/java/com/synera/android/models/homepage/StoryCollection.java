/*
 * Groups a titled list of stories with their count and two timing values, as Gson reads them from
 * JSON. The constructors and accessors store these values as given.
 */
package com.synera.android.models.homepage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StoryCollection {
    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("total_stories")
    private Integer totalStories;

    @Expose
    @SerializedName("stories")
    private ArrayList<Story> stories = null;

    /**
     * Starts as null and stays null unless JSON or the setter provides a value. The setter takes
     * an int, so it cannot reset the field to null.
     */
    @Expose
    @SerializedName("associated_story_collection_id")
    private Integer associated_story_collection_id = null;

    /**
     * The timer and the validation period are primitives, so a missing or null key leaves each at
     * 0.
     */
    @Expose
    @SerializedName("timer")
    private int timer =0;

    @Expose
    @SerializedName("story_validation_period")
    private int story_validation_period = 0;

    public StoryCollection() {}

    /**
     * Sets only the id, title, count and list. The associated id stays null and both timing values
     * stay 0. The count is not checked against stories.size().
     */
    public StoryCollection(Integer id, String title, Integer totalStories, ArrayList<Story> stories) {
        this.id = id;
        this.title = title;
        this.totalStories = totalStories;
        this.stories = stories;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getTotalStories() {
        return totalStories;
    }

    public void setTotalStories(Integer totalStories) {
        this.totalStories = totalStories;
    }

    public ArrayList<Story> getStories() {
        return stories;
    }

    public void setStories(ArrayList<Story> stories) {
        this.stories = stories;
    }

    public Integer getAssociated_story_collection_id() {
        return associated_story_collection_id;
    }

    public void setAssociated_story_collection_id(int associated_story_collection_id) {
        this.associated_story_collection_id = associated_story_collection_id;
    }

    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public int getStory_validation_period() {
        return story_validation_period;
    }

    public void setStory_validation_period(int story_validation_period) {
        this.story_validation_period = story_validation_period;
    }
}
