package com.pelririo.floatingplayer.model.youtube.categorised;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one search result. Its id is an object, unlike the string id of a video.
 */
public class Item {

    @Expose
    @SerializedName("id")
    private Id id;

    /**
     * @return The id
     */
    public Id getId() {
        return id;
    }

}
