/*
 * Captures a player's state as a Parcelable: seek position, volume and mute flag, the video's ids
 * and title, and a map of streams keyed by integer. writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order and types, since a Parcel carries no field names.
 * CREATOR is the static entry point Android uses to rebuild an instance from a Parcel.
 */
package com.pelririo.floatingplayer.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelririo.floatingplayer.util.youtube.VideoStream;

import java.util.HashMap;
import java.util.Map;

public class VideoPlayerState implements Parcelable {

    public static final float VALUE_FULL_VOLUME = 1.0f;

    public static final float VALUE_MUTE_VOLUME = 0.0f;

    private long seekPoint;

    private float volume;

    private Map<Integer, VideoStream> videoStreamMap;

    private long videoId;

    private String youtubeId;

    private boolean muteVolume;

    private String title;

    /**
     * Defaults are position 0, full volume and not muted, with videoId at -1 until setVideoId.
     * Title, youtubeId and the stream map stay null.
     */
    public VideoPlayerState() {
        this.seekPoint = 0L;
        this.volume = VALUE_FULL_VOLUME;
        this.videoId = -1L;
        this.muteVolume = false;
    }

    public String getTitle() {
        return title;
    }

    public VideoPlayerState setTitle(String title) {
        // Null or empty input becomes "", so a title set through here is never null.
        if (TextUtils.isEmpty(title)) {
            this.title = "";
        } else {
            this.title = title;
        }
        return this;
    }

    public boolean isMuteVolume() {
        return muteVolume;
    }

    /**
     * The mute flag is kept apart from volume; setting it leaves the stored volume unchanged.
     */
    public VideoPlayerState setMuteVolume(boolean muteVolume) {
        this.muteVolume = muteVolume;
        return this;
    }

    public long getSeekPoint() {
        return seekPoint;
    }

    public VideoPlayerState setSeekPoint(long seekPoint) {
        this.seekPoint = seekPoint;
        return this;
    }

    public float getVolume() {
        return volume;
    }

    public VideoPlayerState setVolume(float volume) {
        this.volume = volume;
        return this;
    }

    public Map<Integer, VideoStream> getVideoStreamMap() {
        return videoStreamMap;
    }

    public VideoPlayerState setVideoStreamMap(Map<Integer, VideoStream> videoStreamMap) {
        this.videoStreamMap = videoStreamMap;
        return this;
    }

    public long getVideoId() {
        return videoId;
    }

    public VideoPlayerState setVideoId(long videoId) {
        this.videoId = videoId;
        return this;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public VideoPlayerState setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
        return this;
    }


    protected VideoPlayerState(Parcel in) {
        this.seekPoint = in.readLong();
        this.volume = in.readFloat();
        // The stream map is written as its size followed by key/value pairs
        int size = in.readInt();
        if (this.videoStreamMap == null) {
            // The field is still null in this constructor, so a received state always has a map,
            // even if the sender had none. The map is empty when size is 0.
            this.videoStreamMap = new HashMap<>(size);
        }
        for (int i = 0; i < size; i++) {
            // readValue pairs with the sender's writeValue, which tags the Integer's type.
            // readParcelable needs VideoStream's class loader to find its CREATOR.
            Integer key = (Integer) in.readValue(Integer.class.getClassLoader());
            VideoStream val = in.readParcelable(VideoStream.class.getClassLoader());
            this.videoStreamMap.put(key, val);
        }
        this.videoId = in.readLong();
        this.youtubeId = in.readString();
        this.muteVolume = in.readByte() != 0;
        this.title = in.readString();

    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.seekPoint);
        dest.writeFloat(this.volume);
        // The size is written before the entries. A stream map not yet set travels as an empty one.
        dest.writeInt(this.videoStreamMap == null ? 0 : this.videoStreamMap.size());
        if (this.videoStreamMap != null) {
            // Example: a map with two entries goes out as the int 2 followed by key, stream, key,
            // stream. The constructor reads the same sequence back in the same order.
            for (Map.Entry<Integer, VideoStream> entry : this.videoStreamMap.entrySet()) {
                dest.writeValue(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
        }
        dest.writeLong(this.videoId);
        dest.writeString(this.youtubeId);
        dest.writeByte(this.muteVolume ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
    }

    public static final Parcelable.Creator<VideoPlayerState> CREATOR = new Parcelable.Creator<VideoPlayerState>() {
        @Override
        public VideoPlayerState createFromParcel(Parcel source) {
            return new VideoPlayerState(source);
        }

        @Override
        public VideoPlayerState[] newArray(int size) {
            return new VideoPlayerState[size];
        }
    };
}
