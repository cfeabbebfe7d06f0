package com.pelririo.floatingplayer.model.youtube.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a videoCategories.list response.
 */
public class CategoryResp {

    @Expose
    @SerializedName("items")
    private List<CategoryItem> items;

    /**
     * @return The items
     */
    public List<CategoryItem> getItems() {
        return items;
    }

}
