package com.pelririo.floatingplayer.ui.presenter;

import android.content.Context;

import com.pelririo.floatingplayer.model.AppGeneralSettings;
import com.pelririo.floatingplayer.ui.contract.SettingsContract;
import com.pelririo.floatingplayer.util.AppPreference;

/**
 * Presenter for the settings screen. Settings are read from and stored through AppPreference.
 * The players store the playback quality in the same settings, so every change starts from the
 * stored copy rather than from one read earlier, and does not write back an old quality.
 */
public class SettingsPresenter implements SettingsContract.Presenter {

    private final AppPreference appPreference;
    private SettingsContract.View view;
    private AppGeneralSettings appGeneralSettings;

    public SettingsPresenter(Context appContext, SettingsContract.View view) {
        this.view = view;
        this.appPreference = new AppPreference(appContext);
    }

    @Override
    public void onStart() {
        appGeneralSettings = appPreference.getGeneralSettings();
        if (view != null) {
            view.loadData(appGeneralSettings);
        }
    }

    @Override
    public void onDestroy() {
        view = null;
    }

    /**
     * Only changes the held settings; saveSettings stores them.
     */
    @Override
    public void setPopupPlayerSize(int selectedIndex) {
        appGeneralSettings.setPopupPlayerSizeSelectedIndex(selectedIndex);
    }

    @Override
    public void onClickWifiOnlyCheckBox(boolean wifiOnly) {
        appGeneralSettings = appPreference.getGeneralSettings();
        appGeneralSettings.setWifiOnlyPlay(wifiOnly);
        saveSettings();
    }

    @Override
    public void onClickAutoPlayCheckBox(boolean autoPlay) {
        appGeneralSettings = appPreference.getGeneralSettings();
        appGeneralSettings.setAutoPlay(autoPlay);
        saveSettings();
    }

    @Override
    public void onClickDarkThemeCheckBox(boolean darkTheme) {
        appGeneralSettings = appPreference.getGeneralSettings();
        appGeneralSettings.setDarkTheme(darkTheme);
        // Committed synchronously, because the restarted activities read the flag in onCreate.
        appPreference.setGeneralSettings(appGeneralSettings).commit();
        if (view != null) {
            view.recreateUI();
        }
    }

    /**
     * The list preselects the stored size.
     */
    @Override
    public void onClickPopupPlayerSize() {
        appGeneralSettings = appPreference.getGeneralSettings();
        if (view != null) {
            view.showPlayerSizeList(appGeneralSettings);
        }
    }

    @Override
    public void onClickAboutUs() {
        if (view != null) {
            view.showAboutUsDialog();
        }
    }

    @Override
    public void onClickFeedbackButton() {
        if (view != null) {
            view.showEmailApp();
        }
    }

    @Override
    public void onClickPrimaryColor() {
        if (view != null) {
            view.showPrimaryColorPicker();
        }
    }

    @Override
    public void onClickAccentColor() {
        if (view != null) {
            view.showAccentColorPicker();
        }
    }

    @Override
    public void saveSettings() {
        appPreference.setGeneralSettings(appGeneralSettings).apply();
    }
}
