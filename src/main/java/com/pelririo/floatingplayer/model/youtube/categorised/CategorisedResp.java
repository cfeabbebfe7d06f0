package com.pelririo.floatingplayer.model.youtube.categorised;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a search.list response. Only the item list is read.
 */
public class CategorisedResp {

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
