/*
 * Gson-mapped holder for a video id and its publish time, both kept as raw JSON strings. Each
 * field has a void setter plus a with-variant that returns this for chaining.
 */
package com.pelririo.floatingplayer.model.youtube.playlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentDetails {

    /**
     * SerializedName binds each field to its JSON key; Expose only takes effect when the Gson
     * instance is built to require it.
     */
    @Expose
    @SerializedName("videoId")
    private String videoId;
    @Expose
    @SerializedName("videoPublishedAt")
    private String videoPublishedAt;

    /**
     * @return The videoId
     */
    public String getVideoId() {
        return videoId;
    }

    /**
     * @param videoId The videoId
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public ContentDetails withVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    /**
     * @return The videoPublishedAt
     */
    public String getVideoPublishedAt() {
        return videoPublishedAt;
    }

    /**
     * @param videoPublishedAt The videoPublishedAt
     */
    public void setVideoPublishedAt(String videoPublishedAt) {
        this.videoPublishedAt = videoPublishedAt;
    }

    public ContentDetails withVideoPublishedAt(String videoPublishedAt) {
        this.videoPublishedAt = videoPublishedAt;
        return this;
    }

}
