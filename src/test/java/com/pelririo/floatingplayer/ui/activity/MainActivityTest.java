package com.pelririo.floatingplayer.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.pelririo.floatingplayer.AppTestBase;
import com.pelririo.floatingplayer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherOpensMainActivityWithFiveTabsAndPopularShown() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Popular | Categories | Genres | My Account | Settings",
                texts(tabs.getTabAt(0).getCustomView()) + " | " + texts(tabs.getTabAt(1).getCustomView()) + " | "
                        + texts(tabs.getTabAt(2).getCustomView()) + " | " + texts(tabs.getTabAt(3).getCustomView()) + " | "
                        + texts(tabs.getTabAt(4).getCustomView()));
        assertEquals(0, tabs.getSelectedTabPosition());
        waitUntil(() -> rows(main).size() == 12);
        assertEquals("4:12 | Mira Vale - Paper Planes (Official Video) | Mira Vale | 15220981 views", rows(main).get(0));
    }

    @Test
    public void eachTabShowsItsScreen() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, 1);
        waitUntil(() -> rows(main).size() == 17);
        assertEquals("Trailers", rows(main).get(0));
        assertEquals("Horror", rows(main).get(16));
        tap(main, 2);
        waitUntil(() -> rows(main).size() == 22);
        assertEquals("Pop", rows(main).get(0));
        assertEquals("Blues", rows(main).get(21));
        tap(main, 3);
        waitUntil(() -> rows(main).size() == 6);
        assertEquals("[Playlists, No playlists yet., Favorites, No favorite videos yet., Playing Queue, "
                + "The playing queue is empty.]", rows(main).toString());
        tap(main, 4);
        assertEquals("Play videos on Wi-Fi only | Play the next video automatically | Dark theme | Coloured status bar"
                + " | Floating player size | Primary colour | Accent colour | Send feedback | About",
                texts(main.findViewById(R.id.contentContainer)));
        tap(main, 0);
        waitUntil(() -> rows(main).size() == 12);
        assertEquals("4:12 | Mira Vale - Paper Planes (Official Video) | Mira Vale | 15220981 views", rows(main).get(0));
    }

    @Test
    public void tabSurvivesRecreationAndRestart() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tap(controller.get(), 2);
        controller.recreate();
        final MainActivity recreated = controller.get();
        assertEquals(2, selectedTab(recreated));
        waitUntil(() -> rows(recreated).size() == 22);

        recreated.restartActivity();
        assertTrue(recreated.isFinishing());
        final MainActivity restarted = Robolectric.buildActivity(MainActivity.class,
                parcelled(shadowOf(recreated).getNextStartedActivity())).setup().get();
        assertEquals(2, selectedTab(restarted));
        waitUntil(() -> rows(restarted).size() == 22);
        assertEquals("Pop", rows(restarted).get(0));
        // The restored tab is hidden again when another one is chosen.
        tap(restarted, 3);
        waitUntil(() -> rows(restarted).size() == 6);
        tap(restarted, 4);
        restarted.restartActivity();
        MainActivity settings = Robolectric.buildActivity(MainActivity.class,
                parcelled(shadowOf(restarted).getNextStartedActivity())).setup().get();
        assertEquals(4, selectedTab(settings));
        assertTrue(settings.findViewById(R.id.darkThemeCheckBox).isShown());
        assertNull(visibleList(settings.getWindow().getDecorView()));
    }

    @Test
    public void overlayPermissionDialogShowsWhileThePermissionIsMissing() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Floating Player needs permission to draw over other apps to show the floating player. "
                + "Please allow it in settings.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.pelririo.floatingplayer", settings.getDataString());

        // Back from the settings screen with the permission granted: no dialog.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(dialog.isShowing());

        // Without it: asked again at each resume, by one dialog; Exit leaves.
        ShadowSettings.setCanDrawOverlays(false);
        controller.pause().resume();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        controller.pause().resume();
        assertSame(again, ShadowDialog.getLatestDialog());
        click(again, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }


    private static int selectedTab(MainActivity main) {
        return ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition();
    }

    static void tap(MainActivity main, int position) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        ((View) tabs.getTabAt(position).getCustomView().getParent()).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
