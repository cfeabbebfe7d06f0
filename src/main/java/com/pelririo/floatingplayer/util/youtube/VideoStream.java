package com.pelririo.floatingplayer.util.youtube;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playable progressive stream of a video: its format id (the key in the stream map), a
 * resolution label for display, and the media URL.
 */
public class VideoStream implements Parcelable {

    private int id;

    private String resolution;

    private String url;

    public VideoStream(int id, String resolution, String url) {
        this.id = id;
        this.resolution = resolution;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getResolution() {
        return resolution;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: id, resolution, url.
     */
    protected VideoStream(Parcel in) {
        this.id = in.readInt();
        this.resolution = in.readString();
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.resolution);
        dest.writeString(this.url);
    }

    public static final Parcelable.Creator<VideoStream> CREATOR = new Parcelable.Creator<VideoStream>() {
        @Override
        public VideoStream createFromParcel(Parcel source) {
            return new VideoStream(source);
        }

        @Override
        public VideoStream[] newArray(int size) {
            return new VideoStream[size];
        }
    };
}
