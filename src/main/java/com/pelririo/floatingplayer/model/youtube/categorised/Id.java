package com.pelririo.floatingplayer.model.youtube.categorised;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the id object of a search result. videoId is set for video results only.
 */
public class Id {

    @Expose
    @SerializedName("kind")
    private String kind;
    @Expose
    @SerializedName("videoId")
    private String videoId;

    /**
     * @return The kind
     */
    public String getKind() {
        return kind;
    }

    /**
     * @return The videoId
     */
    public String getVideoId() {
        return videoId;
    }

}
