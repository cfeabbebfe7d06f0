package com.pelririo.floatingplayer.model.youtube.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the snippet of a video, Parcelable so FeedItem can carry it.
 */
public class Snippet implements Parcelable {

    public static final Creator<Snippet> CREATOR = new Creator<Snippet>() {
        @Override
        public Snippet createFromParcel(Parcel source) {
            return new Snippet(source);
        }

        @Override
        public Snippet[] newArray(int size) {
            return new Snippet[size];
        }
    };
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("channelTitle")
    private String channelTitle;
    @Expose
    @SerializedName("thumbnails")
    private Thumbnails thumbnails;

    /**
     * No-argument constructor used when the object is built from JSON or by the setters.
     */
    public Snippet() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: title, description, channelTitle,
     * thumbnails.
     */
    protected Snippet(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.channelTitle = in.readString();
        this.thumbnails = in.readParcelable(Thumbnails.class.getClassLoader());
    }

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
     * @return The description
     */
    public String getDescription() {
        return description;
    }

    public Snippet withDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * @return The channelTitle
     */
    public String getChannelTitle() {
        return channelTitle;
    }

    public Snippet withChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
        return this;
    }

    /**
     * @return The thumbnails
     */
    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    public Snippet withThumbnails(Thumbnails thumbnails) {
        this.thumbnails = thumbnails;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.channelTitle);
        dest.writeParcelable(this.thumbnails, flags);
    }
}
