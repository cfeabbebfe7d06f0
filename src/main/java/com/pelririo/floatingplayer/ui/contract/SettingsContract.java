/*
 * Defines the paired View and Presenter roles for the settings screen. The Presenter receives
 * checkbox and button events, and the View loads the AppGeneralSettings values, rebuilds its UI,
 * and opens the about dialog, the email app, the player size list and the two colour pickers.
 */
package com.pelririo.floatingplayer.ui.contract;

import com.pelririo.floatingplayer.model.AppGeneralSettings;

public interface SettingsContract {

    interface View extends BaseContract.BaseView {

        void loadData(AppGeneralSettings appGeneralSettings);

        void recreateUI();

        void showAboutUsDialog();

        void showEmailApp();

        void showPlayerSizeList(AppGeneralSettings appGeneralSettings);

        void showAccentColorPicker();

        void showPrimaryColorPicker();
    }

    /**
     * The Presenter side takes the raw checkbox states and click events, and saveSettings is a
     * separate step from the individual setters.
     */
    interface Presenter extends BaseContract.BasePresenter {

        void setPopupPlayerSize(int selectedIndex);

        void onClickWifiOnlyCheckBox(boolean wifiOnly);

        void onClickAutoPlayCheckBox(boolean autoPlay);

        void onClickDarkThemeCheckBox(boolean darkTheme);

        void onClickPopupPlayerSize();

        void onClickAboutUs();

        void onClickFeedbackButton();

        void onClickPrimaryColor();

        void onClickAccentColor();

        void saveSettings();
    }


}
