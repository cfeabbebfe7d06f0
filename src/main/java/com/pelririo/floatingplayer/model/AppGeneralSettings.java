/*
 * Holds user preferences as a Gson-mapped object whose JSON keys come from the SerializedName
 * annotations, not from the field names. The class has an implicit no-argument constructor, so
 * Gson runs the field initializers first, and a key missing from stored JSON leaves its field at
 * the default shown here.
 */
package com.pelririo.floatingplayer.model;

import com.google.gson.annotations.SerializedName;

public class AppGeneralSettings {

    /**
     * Default for playbackQuality: getPlaybackQuality returns -1 until setPlaybackQuality stores a
     * value.
     */
    public static final int INVALID_PLAYBACK_QUALITY = -1;

    @SerializedName("wifi_only_play")
    private boolean wifiOnlyPlay = false;

    @SerializedName("popup_player_size_selected_index")
    private int popupPlayerSizeSelectedIndex = 2;

    @SerializedName("dark_theme")
    private boolean darkTheme = false;

    @SerializedName("auto_play")
    private boolean autoPlay = true;

    @SerializedName("last_playback_quality")
    private int playbackQuality = INVALID_PLAYBACK_QUALITY;

    public int getPlaybackQuality() {
        return playbackQuality;
    }

    /**
     * Returns this for chaining, like setDarkTheme and setAutoPlay; the wifi and popup-size
     * setters return void instead.
     */
    public AppGeneralSettings setPlaybackQuality(int playbackQuality) {
        this.playbackQuality = playbackQuality;
        return this;
    }


    public final boolean isWifiOnlyPlay() {
        return wifiOnlyPlay;
    }

    public final void setWifiOnlyPlay(boolean wifiOnlyPlay) {
        this.wifiOnlyPlay = wifiOnlyPlay;
    }

    public final int getPopupPlayerSizeSelectedIndex() {
        return popupPlayerSizeSelectedIndex;
    }

    public final void setPopupPlayerSizeSelectedIndex(int popupPlayerSizeSelectedIndex) {
        this.popupPlayerSizeSelectedIndex = popupPlayerSizeSelectedIndex;
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }

    public AppGeneralSettings setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
        return this;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public AppGeneralSettings setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }
}
