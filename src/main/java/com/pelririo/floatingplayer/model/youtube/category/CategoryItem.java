package com.pelririo.floatingplayer.model.youtube.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one videoCategory resource. The app also builds these by hand for its category
 * and genre lists; genre items have no id.
 */
public class CategoryItem {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("snippet")
    private Snippet snippet;

    /**
     * @return The id, null for genre items
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the id and returns this, so values can be chained.
     */
    public CategoryItem withId(String id) {
        this.id = id;
        return this;
    }

    /**
     * @return The snippet
     */
    public Snippet getSnippet() {
        return snippet;
    }

    /**
     * Sets the snippet and returns this, so values can be chained.
     */
    public CategoryItem withSnippet(Snippet snippet) {
        this.snippet = snippet;
        return this;
    }

}
