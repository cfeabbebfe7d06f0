package com.pelririo.floatingplayer.model.youtube.playlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the resourceId of a playlistItem snippet, and for the id of a search result.
 */
public class ResourceId {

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
