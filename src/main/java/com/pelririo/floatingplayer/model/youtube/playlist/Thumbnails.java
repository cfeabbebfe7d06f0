package com.pelririo.floatingplayer.model.youtube.playlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the thumbnail sizes keyed default, medium, high, standard and maxres. Any size
 * absent from the JSON stays null, so callers must check each one before use.
 */
public class Thumbnails {

    /**
     * The JSON key "default" is a Java keyword and cannot be a field name, so it is mapped onto
     * the field named thumbnail.
     */
    @Expose
    @SerializedName("default")
    private Thumbnail thumbnail;
    @Expose
    @SerializedName("medium")
    private Thumbnail medium;
    @Expose
    @SerializedName("high")
    private Thumbnail high;
    @Expose
    @SerializedName("standard")
    private Thumbnail standard;
    @Expose
    @SerializedName("maxres")
    private Thumbnail maxres;

    /**
     * @return The thumbnail
     */
    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    /**
     * @param thumbnail The thumbnail
     */
    public Thumbnails setThumbnail(Thumbnail thumbnail) {
        // Setters return this so several sizes can be set in one chained expression.
        this.thumbnail = thumbnail;
        return this;
    }

    /**
     * @return The medium
     */
    public Thumbnail getMedium() {
        return medium;
    }

    /**
     * @param medium The medium
     */
    public Thumbnails setMedium(Thumbnail medium) {
        this.medium = medium;
        return this;
    }

    /**
     * @return The high
     */
    public Thumbnail getHigh() {
        return high;
    }

    /**
     * @param high The high
     */
    public Thumbnails setHigh(Thumbnail high) {
        this.high = high;
        return this;
    }

    /**
     * @return The standard
     */
    public Thumbnail getStandard() {
        return standard;
    }

    /**
     * @param standard The standard
     */
    public Thumbnails setStandard(Thumbnail standard) {
        this.standard = standard;
        return this;
    }

    /**
     * @return The maxres
     */
    public Thumbnail getMaxres() {
        return maxres;
    }

    /**
     * @param maxres The maxres
     */
    public Thumbnails setMaxres(Thumbnail maxres) {
        this.maxres = maxres;
        return this;
    }

}
