package com.synera.android.models.notifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one notification entry. Every field is a boxed type or String, so any key missing
 * from the JSON leaves it null, and callers must null-check before unboxing.
 */
public class Notification {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("active")
    @Expose
    private Boolean active;
    /**
     * This is read as a String, so the JSON value must be a string.
     */
    @SerializedName("in_app")
    @Expose
    private String inApp;
    @SerializedName("priority")
    @Expose
    private Integer priority;
    /**
     * This key is parsed as an Integer, so a non-numeric value in it makes Gson fail the whole
     * parse.
     */
    @SerializedName("update_key")
    @Expose
    private Integer updateKey;
    @SerializedName("redirect_to")
    @Expose
    private String redirectTo;
    @SerializedName("international")
    @Expose
    private Boolean international;
    @SerializedName("notification_for")
    @Expose
    private String notificationFor;

    /**
     * 
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The msg
     */
    public String getMsg() {
        return msg;
    }

    /**
     * 
     * @param msg
     *     The msg
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }

    /**
     *
     * @param title
     *     The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     *
     * @return
     *     The active
     */
    public Boolean getActive() {
        return active;
    }

    /**
     *
     * @param active
     *     The active
     */
    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     *
     * @return
     *     The inApp
     */
    public String getInApp() {
        return inApp;
    }

    /**
     *
     * @param inApp
     *     The in_app
     */
    public void setInApp(String inApp) {
        this.inApp = inApp;
    }

    /**
     *
     * @return
     *     The priority
     */
    public Integer getPriority() {
        return priority;
    }

    /**
     *
     * @param priority
     *     The priority
     */
    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    /**
     *
     * @return
     *     The updateKey
     */
    public Integer getUpdateKey() {
        return updateKey;
    }

    /**
     *
     * @param updateKey
     *     The update_key
     */
    public void setUpdateKey(Integer updateKey) {
        this.updateKey = updateKey;
    }

    /**
     *
     * @return
     *     The redirectTo
     */
    public String getRedirectTo() {
        return redirectTo;
    }

    /**
     *
     * @param redirectTo
     *     The redirect_to
     */
    public void setRedirectTo(String redirectTo) {
        this.redirectTo = redirectTo;
    }

    /**
     *
     * @return
     *     The international
     */
    public Boolean getInternational() {
        return international;
    }

    /**
     *
     * @param international
     *     The international
     */
    public void setInternational(Boolean international) {
        this.international = international;
    }

    /**
     *
     * @return
     *     The notificationFor
     */
    public String getNotificationFor() {
        return notificationFor;
    }

    /**
     *
     * @param notificationFor
     *     The notification_for
     */
    public void setNotificationFor(String notificationFor) {
        this.notificationFor = notificationFor;
    }
}
