package com.pelririo.floatingplayer.model.youtube.playlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the snippet of a playlistItem. The resourceId holds the video id.
 */
public class Snippet {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("resourceId")
    private ResourceId resourceId;

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return The resourceId
     */
    public ResourceId getResourceId() {
        return resourceId;
    }

}
