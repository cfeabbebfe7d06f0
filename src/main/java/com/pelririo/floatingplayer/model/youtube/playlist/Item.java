package com.pelririo.floatingplayer.model.youtube.playlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one playlistItem resource.
 */
public class Item {

    @Expose
    @SerializedName("snippet")
    private Snippet snippet;
    @Expose
    @SerializedName("contentDetails")
    private ContentDetails contentDetails;

    /**
     * @return The snippet
     */
    public Snippet getSnippet() {
        return snippet;
    }

    /**
     * @return The contentDetails
     */
    public ContentDetails getContentDetails() {
        return contentDetails;
    }

}
