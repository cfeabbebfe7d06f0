package com.pelririo.floatingplayer.ui;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import com.afollestad.appthemeengine.Config;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.pelririo.floatingplayer.AppTestBase;
import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.model.AppGeneralSettings;
import com.pelririo.floatingplayer.ui.activity.MainActivity;
import com.pelririo.floatingplayer.util.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    @Test
    public void settingsTabShowsStoredSettings() {
        AppGeneralSettings stored = new AppGeneralSettings();
        stored.setWifiOnlyPlay(true);
        stored.setAutoPlay(false);
        new AppPreference(app()).setGeneralSettings(stored).commit();
        MainActivity main = settingsTab();
        assertEquals("true false false true", boxes(main));
    }

    @Test
    public void wifiOnlyAndAutoPlayAreStoredAndShownAfterRestart() {
        MainActivity main = settingsTab();
        // A player stores its quality while the screen is open; the toggles must not undo it.
        new AppPreference(app()).setGeneralSettings(new AppGeneralSettings().setPlaybackQuality(22)).commit();
        main.findViewById(R.id.wifiOnlyCheckbox).performClick();
        main.findViewById(R.id.autoPlayCheckBox).performClick();
        AppGeneralSettings stored = new AppPreference(app()).getGeneralSettings();
        assertTrue(stored.isWifiOnlyPlay());
        assertFalse(stored.isAutoPlay());
        assertEquals(22, stored.getPlaybackQuality());
        assertFalse(main.isFinishing());

        assertEquals("true false false true", boxes(settingsTab()));
    }

    @Test
    public void darkThemeRestartsMainOnSettingsTabWithDarkKey() {
        MainActivity main = settingsTab();
        assertEquals("theme_light", main.getATEKey());
        main.findViewById(R.id.darkThemeCheckBox).performClick();
        assertTrue(new AppPreference(app()).getGeneralSettings().isDarkTheme());
        assertTrue(main.isFinishing());

        MainActivity restarted = restarted(main);
        assertEquals("theme_dark", restarted.getATEKey());
        assertEquals("false true true true", boxes(restarted));
    }

    @Test
    public void playerSizeChoiceIsStored() {
        MainActivity main = settingsTab();
        main.findViewById(R.id.settingsPopupPlayerSize).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Floating player size", texts(dialog.getTitleView()));
        assertEquals("[Small, Medium, Large, Extra large]", dialog.getItems().toString());
        assertEquals(2, dialog.getSelectedIndex());
        dialog.setSelectedIndex(0);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, new AppPreference(app()).getGeneralSettings().getPopupPlayerSizeSelectedIndex());
        assertEquals("The new size applies the next time the floating player opens.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsItsDialogAndFeedbackOffersEmailChooser() {
        MainActivity main = settingsTab();
        main.findViewById(R.id.settingsAboutUs).performClick();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About | Floating Player plays videos in a small window that stays on top of other apps. | OK",
                texts(about.getWindow().getDecorView()));

        main.findViewById(R.id.settingsFeedback).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send feedback with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("message/rfc822", send.getType());
        assertEquals("feedback@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Playback Video Player Feedback", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pickedColoursAreCommittedToTheThemeKeyAndRestart() {
        MainActivity main = settingsTab();
        main.findViewById(R.id.settingsPrimaryColor).performClick();
        shadowOf(getMainLooper()).idle();
        ColorChooserDialog primary = ColorChooserDialog.findVisible(main, ColorChooserDialog.TAG_PRIMARY);
        main.onColorSelection(primary, 0xFF3F51B5);
        assertEquals(0xFF3F51B5, Config.primaryColor(app(), "theme_light"));
        MainActivity restarted = restarted(main);

        restarted.findViewById(R.id.settingsAcentColor).performClick();
        shadowOf(getMainLooper()).idle();
        ColorChooserDialog accent = ColorChooserDialog.findVisible(restarted, ColorChooserDialog.TAG_ACCENT);
        restarted.onColorSelection(accent, 0xFFFFC107);
        assertEquals(0xFFFFC107, Config.accentColor(app(), "theme_light"));
        assertEquals(0xFF3F51B5, Config.primaryColor(app(), "theme_light"));
        restarted(restarted);
    }

    @Test
    public void colouredStatusBarBoxCommitsAndRestarts() {
        MainActivity main = settingsTab();
        main.findViewById(R.id.coloredStatusbarCheckBox).performClick();
        assertFalse(Config.coloredStatusBar(app(), "theme_light"));
        assertEquals("false true false false", boxes(restarted(main)));
    }

    private static MainActivity settingsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** The MainActivity that restartActivity started in place of the finishing one, on the Settings tab. */
    private static MainActivity restarted(MainActivity main) {
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(4, ((TabLayout) restarted.findViewById(R.id.tabs)).getSelectedTabPosition());
        return restarted;
    }

    /** Wi-Fi only, auto-play, dark theme and coloured status bar boxes, as shown. */
    private static String boxes(MainActivity main) {
        int[] ids = {R.id.wifiOnlyCheckbox, R.id.autoPlayCheckBox, R.id.darkThemeCheckBox, R.id.coloredStatusbarCheckBox};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            CheckBox box = (CheckBox) main.findViewById(id);
            assertTrue(box.isShown());
            shown.append(shown.length() > 0 ? " " : "").append(box.isChecked());
        }
        return shown.toString();
    }
}
