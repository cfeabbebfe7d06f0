package com.pelririo.floatingplayer.model.youtube.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one thumbnail size (url, width, height). It is the value type of both Thumbnails
 * containers and is Parcelable so video.Thumbnails can write it to a Parcel.
 */
public class Thumbnail implements Parcelable {

    public static final Creator<Thumbnail> CREATOR = new Creator<Thumbnail>() {
        @Override
        public Thumbnail createFromParcel(Parcel source) {
            return new Thumbnail(source);
        }

        @Override
        public Thumbnail[] newArray(int size) {
            return new Thumbnail[size];
        }
    };
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("width")
    private int width;
    @Expose
    @SerializedName("height")
    private int height;

    /**
     * No-argument constructor used when the object is built from JSON or by the setters.
     */
    public Thumbnail() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: url, width, height.
     */
    protected Thumbnail(Parcel in) {
        this.url = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    /**
     * @return The url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the url and returns this, so values can be chained.
     */
    public Thumbnail withUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * @return The width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return The height
     */
    public int getHeight() {
        return height;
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
        dest.writeString(this.url);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }
}
