/*
 * Gson-mapped set of five thumbnail sizes for a video, made Parcelable so it can travel through
 * Android Parcels. writeToParcel writes the five Thumbnail references in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. Setters return
 * this for chaining, and any size may be left null. Thumbnail must itself be Parcelable, since it
 * is passed to writeParcelable.
 */
package com.pelririo.floatingplayer.model.youtube.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelririo.floatingplayer.model.youtube.playlist.Thumbnail;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Thumbnails implements Parcelable {

    /**
     * Android looks up this static CREATOR field to rebuild instances; newArray only allocates an
     * empty array of the requested size.
     */
    public static final Creator<Thumbnails> CREATOR = new Creator<Thumbnails>() {
        @Override
        public Thumbnails createFromParcel(Parcel source) {
            return new Thumbnails(source);
        }

        @Override
        public Thumbnails[] newArray(int size) {
            return new Thumbnails[size];
        }
    };
    /**
     * The JSON key default is a Java keyword, so it maps to a field named thumbnail instead.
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

    public Thumbnails() {
    }

    protected Thumbnails(Parcel in) {
        // Read order must match writeToParcel exactly (default, medium, high, standard, maxres);
        // reordering either side makes sizes swap silently. The Thumbnail class loader lets the
        // nested objects be rebuilt.
        this.thumbnail = in.readParcelable(Thumbnail.class.getClassLoader());
        this.medium = in.readParcelable(Thumbnail.class.getClassLoader());
        this.high = in.readParcelable(Thumbnail.class.getClassLoader());
        this.standard = in.readParcelable(Thumbnail.class.getClassLoader());
        this.maxres = in.readParcelable(Thumbnail.class.getClassLoader());
    }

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

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes the class name and then the object, or a null marker, so a
        // missing size comes back as null after the round trip.
        dest.writeParcelable(this.thumbnail, flags);
        dest.writeParcelable(this.medium, flags);
        dest.writeParcelable(this.high, flags);
        dest.writeParcelable(this.standard, flags);
        dest.writeParcelable(this.maxres, flags);
    }
}
