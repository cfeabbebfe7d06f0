// Stand-in for AppThemeEngine's Config: a small working replacement written from the project's callers
// (not the library's code).
package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;

/**
 * The theme configuration of one key, kept in SharedPreferences. The instance setters collect
 * values and return this for chaining; nothing is stored until commit(). The static readers read
 * what was committed.
 */
public final class Config {

    private static final String PREFS_NAME = "app_theme_engine";

    private static final String ACTIVITY_THEME = "activity_theme";
    private static final String PRIMARY_COLOR = "primary_color";
    private static final String ACCENT_COLOR = "accent_color";
    private static final String COLORED_STATUS_BAR = "colored_status_bar";
    private static final String COLORED_NAVIGATION_BAR = "colored_navigation_bar";
    private static final String AUTO_GENERATE_PRIMARY_DARK = "auto_generate_primary_dark";
    private static final String VERSION = "version";
    private static final String PENDING_VERSION = "pending_version";
    private static final String CHANGED = "changed";

    /**
     * Used until a colour has been committed for the key.
     */
    private static final int DEFAULT_PRIMARY_COLOR = 0xFF607D8B;
    private static final int DEFAULT_ACCENT_COLOR = 0xFFFF4081;

    private final Context context;
    private final String key;
    private final SharedPreferences.Editor editor;

    Config(Context context, String key) {
        this.context = context;
        this.key = key;
        this.editor = prefs(context).edit();
    }

    /**
     * True once commit() has stored this version (or a higher one) for the key. When it is not,
     * the version is noted so the next commit() for the key stores it.
     */
    public boolean isConfigured(int version) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getInt(name(key, VERSION), -1) >= version) {
            return true;
        }
        prefs.edit().putInt(name(key, PENDING_VERSION), version).commit();
        return false;
    }

    public Config activityTheme(@StyleRes int theme) {
        editor.putInt(name(key, ACTIVITY_THEME), theme);
        return this;
    }

    public Config primaryColor(@ColorInt int color) {
        editor.putInt(name(key, PRIMARY_COLOR), color);
        return this;
    }

    public Config primaryColorRes(@ColorRes int colorRes) {
        return primaryColor(ContextCompat.getColor(context, colorRes));
    }

    public Config accentColor(@ColorInt int color) {
        editor.putInt(name(key, ACCENT_COLOR), color);
        return this;
    }

    public Config accentColorRes(@ColorRes int colorRes) {
        return accentColor(ContextCompat.getColor(context, colorRes));
    }

    public Config coloredStatusBar(boolean colored) {
        editor.putBoolean(name(key, COLORED_STATUS_BAR), colored);
        return this;
    }

    public Config coloredNavigationBar(boolean colored) {
        editor.putBoolean(name(key, COLORED_NAVIGATION_BAR), colored);
        return this;
    }

    /**
     * When true the status bar gets a darker shade of the primary colour, otherwise the primary
     * colour itself.
     */
    public Config autoGeneratePrimaryDark(boolean autoGenerate) {
        editor.putBoolean(name(key, AUTO_GENERATE_PRIMARY_DARK), autoGenerate);
        return this;
    }

    /**
     * Stores the collected values, and the version noted by isConfigured if there is one.
     */
    public void commit() {
        SharedPreferences prefs = prefs(context);
        String pending = name(key, PENDING_VERSION);
        if (prefs.contains(pending)) {
            editor.putInt(name(key, VERSION), prefs.getInt(pending, -1));
            editor.remove(pending);
        }
        editor.commit();
    }

    @ColorInt
    public static int primaryColor(Context context, String key) {
        return prefs(context).getInt(name(key, PRIMARY_COLOR), DEFAULT_PRIMARY_COLOR);
    }

    @ColorInt
    public static int accentColor(Context context, String key) {
        return prefs(context).getInt(name(key, ACCENT_COLOR), DEFAULT_ACCENT_COLOR);
    }

    public static boolean coloredStatusBar(Context context, String key) {
        return prefs(context).getBoolean(name(key, COLORED_STATUS_BAR), true);
    }

    /**
     * Every ATEActivity created with one of these keys before this call recreates itself on its
     * next resume.
     */
    public static void markChanged(Context context, String... keys) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.putInt(name(key, CHANGED), prefs.getInt(name(key, CHANGED), 0) + 1);
        }
        editor.commit();
    }

    /**
     * 0 when no theme was committed for the key.
     */
    @StyleRes
    static int activityTheme(Context context, String key) {
        return prefs(context).getInt(name(key, ACTIVITY_THEME), 0);
    }

    static boolean coloredNavigationBar(Context context, String key) {
        return prefs(context).getBoolean(name(key, COLORED_NAVIGATION_BAR), false);
    }

    /**
     * The colour for the status bar: a darker shade of the primary colour when the key asks for
     * one to be generated, else the primary colour.
     */
    @ColorInt
    static int primaryColorDark(Context context, String key) {
        int primary = primaryColor(context, key);
        if (!prefs(context).getBoolean(name(key, AUTO_GENERATE_PRIMARY_DARK), true)) {
            return primary;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(primary, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(primary), hsv);
    }

    /**
     * A count that markChanged raises for the key.
     */
    static int changedMark(Context context, String key) {
        return prefs(context).getInt(name(key, CHANGED), 0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String name(String key, String field) {
        return key + "." + field;
    }
}
