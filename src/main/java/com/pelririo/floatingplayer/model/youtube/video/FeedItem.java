package com.pelririo.floatingplayer.model.youtube.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One video, read from a videos.list response or from a local video_feed row. localId is the
 * local row id and is not part of the JSON.
 */
public class FeedItem implements Parcelable {

    public static final Creator<FeedItem> CREATOR = new Creator<FeedItem>() {
        @Override
        public FeedItem createFromParcel(Parcel source) {
            return new FeedItem(source);
        }

        @Override
        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };

    /**
     * -1 means the item has no local row yet. Gson runs the no-arg constructor, so items built
     * from JSON start at -1 too.
     */
    private long localId = -1;
    @Expose
    @SerializedName("id")
    private String youtubeId;
    @Expose
    @SerializedName("etag")
    private String etag;
    @Expose
    @SerializedName("snippet")
    private Snippet snippet;
    @Expose
    @SerializedName("contentDetails")
    private ContentDetails contentDetails;
    @Expose
    @SerializedName("statistics")
    private Statistics statistics;

    /**
     * No-argument constructor used when the object is built from JSON or by the setters.
     */
    public FeedItem() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: localId, youtubeId, etag, snippet,
     * contentDetails, statistics. A null written by writeParcelable reads back as null.
     */
    protected FeedItem(Parcel in) {
        this.localId = in.readLong();
        this.youtubeId = in.readString();
        this.etag = in.readString();
        this.snippet = in.readParcelable(Snippet.class.getClassLoader());
        this.contentDetails = in.readParcelable(ContentDetails.class.getClassLoader());
        this.statistics = in.readParcelable(Statistics.class.getClassLoader());
    }

    /**
     * @return The local video_feed id, -1 when there is no local row
     */
    public long getLocalId() {
        return localId;
    }

    /**
     * @param localId The local video_feed id
     */
    public void setLocalId(long localId) {
        this.localId = localId;
    }

    /**
     * @return The YouTube video id
     */
    public String getYoutubeId() {
        return youtubeId;
    }

    /**
     * @param youtubeId The YouTube video id
     */
    public void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }

    /**
     * @return The etag
     */
    public String getEtag() {
        return etag;
    }

    /**
     * @param etag The etag
     */
    public void setEtag(String etag) {
        this.etag = etag;
    }

    /**
     * @return The snippet
     */
    public Snippet getSnippet() {
        return snippet;
    }

    /**
     * @param snippet The snippet
     */
    public void setSnippet(Snippet snippet) {
        this.snippet = snippet;
    }

    /**
     * @return The contentDetails
     */
    public ContentDetails getContentDetails() {
        return contentDetails;
    }

    /**
     * @param contentDetails The contentDetails
     */
    public void setContentDetails(ContentDetails contentDetails) {
        this.contentDetails = contentDetails;
    }

    /**
     * @return The statistics, may be null
     */
    public Statistics getStatistics() {
        return statistics;
    }

    /**
     * @param statistics The statistics
     */
    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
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
        dest.writeLong(this.localId);
        dest.writeString(this.youtubeId);
        dest.writeString(this.etag);
        dest.writeParcelable(this.snippet, flags);
        dest.writeParcelable(this.contentDetails, flags);
        dest.writeParcelable(this.statistics, flags);
    }
}
