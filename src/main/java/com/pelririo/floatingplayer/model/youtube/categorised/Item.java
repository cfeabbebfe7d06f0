package com.pelririo.floatingplayer.model.youtube.categorised;

import com.pelririo.floatingplayer.model.youtube.playlist.ResourceId;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one search result. Its id is an object, unlike the string id of a video, with the
 * same kind and videoId fields as a playlist item's resourceId (videoId is set for video results
 * only).
 */
public class Item {

    @Expose
    @SerializedName("id")
    private ResourceId id;

    /**
     * @return The id
     */
    public ResourceId getId() {
        return id;
    }

}
