package com.pelririo.floatingplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tab MainActivity shows, kept across recreation and restarts as a Parcelable. An empty tag
 * means no tab has been shown yet; position is the tab index.
 */
public class MainActivityState implements Parcelable {

    private String activeFragmentTag;

    private int position;

    public MainActivityState() {
    }

    public String getActiveFragmentTag() {
        return activeFragmentTag;
    }

    public void setActiveFragmentTag(String activeFragmentTag) {
        this.activeFragmentTag = activeFragmentTag;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: tag, then position.
     */
    protected MainActivityState(Parcel in) {
        this.activeFragmentTag = in.readString();
        this.position = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.activeFragmentTag);
        dest.writeInt(this.position);
    }

    public static final Parcelable.Creator<MainActivityState> CREATOR = new Parcelable.Creator<MainActivityState>() {
        @Override
        public MainActivityState createFromParcel(Parcel source) {
            return new MainActivityState(source);
        }

        @Override
        public MainActivityState[] newArray(int size) {
            return new MainActivityState[size];
        }
    };
}
