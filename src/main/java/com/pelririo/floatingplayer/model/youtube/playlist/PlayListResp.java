package com.pelririo.floatingplayer.model.youtube.playlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a playlistItems.list response. Only the item list is read.
 */
public class PlayListResp {

    @Expose
    @SerializedName("items")
    private List<Item> items;

    /**
     * @return The items, null when the JSON has no "items"
     */
    public List<Item> getItems() {
        return items;
    }

}
