/*
 * Registers a light and a dark app-theme-engine configuration, reads the user's dark-theme
 * preference, and returns the matching key from getATEKey so every subclass gets the chosen
 * palette. Subclasses call setContentView, then setupToolbar, then setupBackButton, because the
 * back-button helpers use the toolbar field that setupToolbar fills.
 */
package com.pelririo.floatingplayer.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.afollestad.appthemeengine.ATE;
import com.afollestad.appthemeengine.ATEActivity;
import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.util.AppPreference;

public abstract class BaseActivity extends ATEActivity {
    private Toolbar toolbar;
    /**
     * Version stamp checked by isConfigured; raising it makes both palettes be written again on
     * the next launch.
     */
    private static final int ATE_CONFIG_VERSION = 1;
    private boolean isDarkTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each configuration is committed only when it is not yet marked as configured for
        // ATE_CONFIG_VERSION, so later launches skip the rewrite.
        if (!ATE.config(this, getString(R.string.theme_light)).isConfigured(ATE_CONFIG_VERSION)) {
            ATE.config(this, getString(R.string.theme_light))
                    .activityTheme(R.style.AppThemeLight)
                    .primaryColorRes(R.color.colorPrimary)
                    .accentColorRes(R.color.colorAccent)
                    .coloredNavigationBar(false)
                    .coloredStatusBar(true)
                    .autoGeneratePrimaryDark(true)
                    .commit();
        }


        if (!ATE.config(this, getString(R.string.theme_dark)).isConfigured(ATE_CONFIG_VERSION)) {
            ATE.config(this, getString(R.string.theme_dark))
                    .activityTheme(R.style.AppThemeDark)
                    .primaryColorRes(R.color.colorPrimaryDarkTheme)
                    .accentColorRes(R.color.colorAccentDarkTheme)
                    .coloredNavigationBar(false)
                    .autoGeneratePrimaryDark(true)
                    .coloredStatusBar(true)
                    .commit();
        }

        // The preference is read before super.onCreate, so getATEKey already returns the chosen
        // key when the superclass runs.
        AppPreference appPreference = new AppPreference(getApplicationContext());
        isDarkTheme = appPreference.getGeneralSettings().isDarkTheme();

        super.onCreate(savedInstanceState);

    }

    void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Needs setupToolbar first: until then toolbar is null and setting the listener throws a
     * NullPointerException.
     */
    void setupBackButton() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The navigation click goes through onBackPressed, so subclass overrides of back or finish
        // still apply.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Sets up the default back arrow, then replaces its icon with the given drawable resource.
     */
    void setupBackButton(int iconRes) {
        setupBackButton();
        toolbar.setNavigationIcon(iconRes);
    }

    /**
     * Final, and it yields the same two string keys that onCreate configured, so the key and the
     * stored palettes always match.
     */
    @Override
    public final String getATEKey() {
        return isDarkTheme ? getString(R.string.theme_dark) : getString(R.string.theme_light);
    }

}
