package com.pelririo.floatingplayer.model.youtube.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the contentDetails of a video (not the playlist one), Parcelable so FeedItem can
 * carry it.
 */
public class ContentDetails implements Parcelable {

    public static final Creator<ContentDetails> CREATOR = new Creator<ContentDetails>() {
        @Override
        public ContentDetails createFromParcel(Parcel source) {
            return new ContentDetails(source);
        }

        @Override
        public ContentDetails[] newArray(int size) {
            return new ContentDetails[size];
        }
    };
    /**
     * ISO-8601 duration, for example PT4M13S.
     */
    @Expose
    @SerializedName("duration")
    private String duration;

    /**
     * No-argument constructor used when the object is built from JSON or by the setters.
     */
    public ContentDetails() {
    }

    protected ContentDetails(Parcel in) {
        this.duration = in.readString();
    }

    /**
     * @return The duration
     */
    public String getDuration() {
        return duration;
    }

    /**
     * Sets the duration and returns this, so values can be chained.
     */
    public ContentDetails withDuration(String duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.duration);
    }
}
