package com.pelririo.floatingplayer.model.youtube.category;

import android.support.annotation.DrawableRes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the snippet of a videoCategory, plus a local thumbnail drawable that is not part
 * of the JSON.
 */
public class Snippet {

    @Expose
    @SerializedName("title")
    private String title;

    /**
     * Local drawable shown as the item's image. Transient and without @Expose, so Gson neither
     * reads nor writes it.
     */
    private transient int customThumbResId;

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title and returns this, so values can be chained.
     */
    public Snippet withTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * @return The drawable resource id of the item's image, 0 when none was set
     */
    public int getCustomThumbResId() {
        return customThumbResId;
    }

    /**
     * Returns this, so the snippet can be passed straight to CategoryItem.withSnippet.
     */
    public Snippet setCustomThumbResId(@DrawableRes int customThumbResId) {
        this.customThumbResId = customThumbResId;
        return this;
    }

}
