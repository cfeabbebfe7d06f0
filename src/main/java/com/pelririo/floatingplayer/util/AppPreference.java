package com.pelririo.floatingplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pelririo.floatingplayer.model.AppGeneralSettings;

/**
 * SharedPreferences wrapper for the app settings and the active (playing) feed id. The settings
 * are stored as one Gson JSON string, so their SerializedName keys are the stored keys.
 */
public class AppPreference {

    private static final String PREF_NAME = "app_preference";

    private static final String KEY_GENERAL_SETTINGS = "general_settings";

    private static final String KEY_ACTIVE_FEED_ID = "active_feed_id";

    private final Context context;

    public AppPreference(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return The stored settings, or the defaults when nothing is stored. Never null.
     */
    public AppGeneralSettings getGeneralSettings() {
        String json = getPreferences().getString(KEY_GENERAL_SETTINGS, null);
        AppGeneralSettings settings = null;
        if (json != null) {
            settings = new Gson().fromJson(json, AppGeneralSettings.class);
        }
        return settings != null ? settings : new AppGeneralSettings();
    }

    /**
     * Puts the settings; the caller applies or commits the returned editor.
     */
    public SharedPreferences.Editor setGeneralSettings(AppGeneralSettings settings) {
        return getPreferences().edit()
                .putString(KEY_GENERAL_SETTINGS, new Gson().toJson(settings));
    }

    /**
     * @return The video_feed id of the active video, -1 when none is active
     */
    public long getActiveFeedId() {
        return getPreferences().getLong(KEY_ACTIVE_FEED_ID, -1);
    }

    /**
     * Puts the active feed id; the caller applies or commits the returned editor.
     */
    public SharedPreferences.Editor setActiveFeedId(long feedId) {
        return getPreferences().edit().putLong(KEY_ACTIVE_FEED_ID, feedId);
    }
}
