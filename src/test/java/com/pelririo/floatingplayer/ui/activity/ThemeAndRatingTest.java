package com.pelririo.floatingplayer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.pelririo.floatingplayer.AppTestBase;
import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.model.AppGeneralSettings;
import com.pelririo.floatingplayer.util.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.activity.DefaultErrorActivity;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ThemeAndRatingTest extends AppTestBase {

    @Test
    public void crashScreenOffersARestartIntoSplashActivity() throws Exception {
        CaocConfig config = CustomActivityOnCrash.getConfig();
        assertEquals(SplashActivity.class, config.getRestartActivityClass());
        // The error screen as the crash handler starts it: a restart button and no details.
        Intent error = new Intent(app(), DefaultErrorActivity.class)
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", config);
        assertNotNull(app().getPackageManager().resolveActivity(error, 0));
        Activity screen = Robolectric.buildActivity(DefaultErrorActivity.class, error).setup().get();
        assertEquals("An unexpected error occurred.\nSorry for the inconvenience. | Restart app",
                texts(screen.getWindow().getDecorView()));
    }

    @Test
    public void ratingDialogShowsFromTheSecondLaunch() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Rate this app | If you enjoy this app, please take a moment to rate it. | Not now | OK",
                texts(launchRatingDialog().getWindow().getDecorView()));
    }

    @Test
    public void lowRatingsAskForFeedbackHighRatingsOpenTheStore() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        rate(launchRatingDialog(), 3);
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate this app | Sorry it did not please you. Please tell us what we can do better. | Exit | Open settings",
                texts(feedback.getWindow().getDecorView()));
        MainActivityTest.click(feedback, DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Rated: no more dialogs.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        app().getSharedPreferences("five_stars_dialog", Context.MODE_PRIVATE).edit().clear().commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        rate(launchRatingDialog(), 4);
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.pelririo.floatingplayer", store.getDataString());
        // Only the rating dialog was added: no feedback dialog for a high rating.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void chosenPrimaryColourReachesTheToolbarAndStaysAfterRestart() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ContextCompat.getColor(app(), R.color.colorPrimary), toolbarColour(main));
        main.onColorSelection(new ColorChooserDialog.Builder(main, R.string.dialog_title_pick_primary_color).build(), 0xFF4CAF50);
        assertTrue(main.isFinishing());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(0xFF4CAF50, toolbarColour(restarted));

        // The dark theme key keeps its own colours.
        AppPreference preference = new AppPreference(app());
        AppGeneralSettings settings = preference.getGeneralSettings();
        settings.setDarkTheme(true);
        preference.setGeneralSettings(settings).commit();
        MainActivity dark = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ContextCompat.getColor(app(), R.color.colorPrimaryDarkTheme), toolbarColour(dark));
    }

    private static int toolbarColour(MainActivity main) {
        return ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    private static AlertDialog launchRatingDialog() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        return rating;
    }

    private static void rate(AlertDialog rating, int stars) {
        find(rating.getWindow().getDecorView(), RatingBar.class).setRating(stars);
        MainActivityTest.click(rating, DialogInterface.BUTTON_POSITIVE);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
