package com.pelririo.floatingplayer.model.youtube.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the statistics of a video, Parcelable so FeedItem can carry it. The API sends
 * the counts as strings.
 */
public class Statistics implements Parcelable {

    public static final Creator<Statistics> CREATOR = new Creator<Statistics>() {
        @Override
        public Statistics createFromParcel(Parcel source) {
            return new Statistics(source);
        }

        @Override
        public Statistics[] newArray(int size) {
            return new Statistics[size];
        }
    };
    @Expose
    @SerializedName("viewCount")
    private String viewCount;

    /**
     * No-argument constructor used when the object is built from JSON or by the setters.
     */
    public Statistics() {
    }

    protected Statistics(Parcel in) {
        this.viewCount = in.readString();
    }

    /**
     * @return The viewCount
     */
    public String getViewCount() {
        return viewCount;
    }

    /**
     * Sets the viewCount and returns this, so values can be chained.
     */
    public Statistics withViewCount(String viewCount) {
        this.viewCount = viewCount;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.viewCount);
    }
}
