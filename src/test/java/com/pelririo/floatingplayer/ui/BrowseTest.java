/*
 * Drives the browse screens under Robolectric against a local YouTube server held in the inherited
 * youtube field: the Popular tab, the category grid (tab 1) and the genre grid (tab 2), plus the
 * CategorisedActivity and GenresActivity feeds they launch. Each test builds an activity, waits
 * with waitUntil until the expected rows appear, then taps rows or buttons and checks started
 * intents, toasts and row text. Tests that stop the server restart it in a finally block on the
 * port it had, so the steps after that point can reach it again. openTab, tapRow and
 * waitForStarted cover selecting a tab, clicking a list child and taking the next started
 * activity.
 */
package com.pelririo.floatingplayer.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelririo.floatingplayer.AppTestBase;
import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.service.ChatHeadService;
import com.pelririo.floatingplayer.ui.activity.CategorisedActivity;
import com.pelririo.floatingplayer.ui.activity.GenresActivity;
import com.pelririo.floatingplayer.ui.activity.MainActivity;
import com.pelririo.floatingplayer.ui.fragment.CategoryFragment;
import com.pelririo.floatingplayer.ui.fragment.PopularFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.YouTubeStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing: the Popular list, the category and genre grids and the video lists they open. */
public class BrowseTest extends AppTestBase {

    /**
     * Expected text of the toast shown when the Popular load fails, compared with the latest toast
     * Robolectric recorded.
     */
    private static final String NETWORK_ERROR = "Network error. Please try again.";

    @Test
    public void popularShowsRetryWhileServerIsDownAndRetryLoadsTheWholePlaylist() throws Exception {
        // The port is read before stopping so that the restarted server listens on the same port.
        int port = youtube.port();
        youtube.stop();
        // up records whether the restart inside the try ran; the finally restarts only when an
        // assertion failed before it, so the server is never started twice on the port.
        boolean up = false;
        MainActivity main;
        View retry;
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            retry = main.getSupportFragmentManager().findFragmentByTag(PopularFragment.TAG)
                    .getView().findViewById(R.id.retryButton1);
            // Waits until the failure is visible both ways, the retry button shown and the
            // network-error toast recorded, before checking that no rows were loaded.
            waitUntil(() -> retry.isShown() && NETWORK_ERROR.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(rows(main).isEmpty());
            youtube = YouTubeStandIn.start(port);
            up = true;
        } finally {
            if (!up) {
                youtube = YouTubeStandIn.start(port);
            }
        }
        // The click comes only after the server is back, so the reload it triggers can succeed.
        retry.performClick();
        // Twelve rows, matching the titles array below; waiting on the exact count keeps the loop
        // from reading a list that is still filling.
        waitUntil(() -> rows(main).size() == 12);
        List<String> rows = rows(main);
        String[] titles = {"Mira Vale - Paper Planes (Official Video)", "Night Hunters of a Coral Reef",
                "Hidden Camera Gags: Runaway Shopping Cart", "Wingsuit Line Through a Narrow Canyon",
                "Starfall Tactics - Gameplay Reveal Trailer", "Biking Across Town Before Sunrise",
                "How Phone Cameras Stack Exposures", "Stone Harbor - Broken Compass (Live)",
                "Ironwood Pass - Official Trailer", "Overnight in a Haunted Lighthouse",
                "Night Ferry - Independent Feature", "Capsule Wardrobe for Autumn: Ten Pieces"};
        for (int i = 0; i < titles.length; i++) {
            // Each row reads "duration | title | channel | views", so splitting on the escaped " |
            // " puts the title at index 1; for example, rows.get(1) yields "Night Hunters of a
            // Coral Reef".
            assertEquals(titles[i], rows.get(i).split(" \\| ")[1]);
        }
        // PT1H32M10S: hours, minutes and seconds each become a clock part.
        assertEquals("1:32:10 | Night Ferry - Independent Feature | Open Aperture Films | 120554 views", rows.get(10));
        // A successful retry hides the button again.
        assertFalse(retry.isShown());
    }

    @Test
    public void categoryTapShowsTheAdThenOpensTheCategoryFeedWhichSurvivesRecreation() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 1 is the category grid, expected to hold 17 entries in the order asserted below.
        List<String> grid = openTab(main, 1, 17);
        assertEquals(Arrays.asList("Trailers", "Autos & Vehicles", "Music", "Pets & Animals", "Sports",
                "Travel & Events", "Gaming", "Video Blogging", "Entertainment", "News & Politics",
                "Howto & Style", "Science & Technology", "Film & Animation", "Action & Adventure",
                "Documentary", "Family", "Horror"), grid);
        // "Video Blogging" (id 21) searches "Casey Neistat"; the interstitial loads and closes first.
        tapRow(main, grid.indexOf("Video Blogging"));
        // Right after the tap nothing has started yet because the ad comes first; peek leaves the
        // queue untouched.
        assertNull(shadowOf(main).peekNextStartedActivity());
        // waitForStarted removes this intent from the queue, so the later getNextStartedActivity
        // sees only the Gaming launch.
        Intent open = waitForStarted(main);
        assertEquals(CategorisedActivity.class.getName(), open.getComponent().getClassName());
        // An ad that fails to load opens the category at once.
        tapRow(main, grid.indexOf("Gaming"));
        // Once the ad failure is driven on the CategoryFragment, the intent is already queued with
        // no wait and carries id "20" for Gaming.
        failAdLoad(main.getSupportFragmentManager().findFragmentByTag(CategoryFragment.TAG));
        assertEquals("20", shadowOf(main).getNextStartedActivity().getStringExtra(CategorisedActivity.ARG_CATEGORY_ID));

        // The controller is kept so this same instance can be taken through pause, stop, save and
        // destroy below.
        ActivityController<CategorisedActivity> controller =
                Robolectric.buildActivity(CategorisedActivity.class, open).setup();
        CategorisedActivity feed = controller.get();
        assertEquals("Video Blogging", feed.getSupportActionBar().getTitle().toString());
        List<String> expected = Collections.singletonList(
                "8:47 | Biking Across Town Before Sunrise | Casey Rowan | 1290043 views");
        waitUntil(() -> rows(feed).equals(expected));

        // Recreated after process death (state through a Parcel), it shows the saved list without asking
        // the server, which is down.
        Bundle state = new Bundle();
        // Saves state after stop and then destroys, following the lifecycle order of a real
        // teardown.
        controller.pause().stop().saveInstanceState(state).destroy();
        // Writing the Bundle into a Parcel and reading it back pushes every saved value through
        // parceling, as after process death; the test class loader lets custom Parcelable classes
        // resolve on read.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        // With the server down, matching rows can only come from the restored state.
        youtube.stop();
        try {
            CategorisedActivity again = Robolectric.buildActivity(CategorisedActivity.class, open).setup(restored).get();
            settle();
            assertEquals(expected, rows(again));
        } finally {
            // The port is still readable after stop, so the server comes back on the same port
            // even when an assertion above fails.
            youtube = YouTubeStandIn.start(youtube.port());
        }
    }

    @Test
    public void categoryTapOpensAtOnceWithoutNetworkOrWhileTheFloatingPlayerRuns() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openTab(main, 1, 17);
        // The static isRunning flag is set by reflection; with it set, the tap starts
        // CategorisedActivity at once, so getNextStartedActivity returns it with no wait.
        setStatic(ChatHeadService.class, "isRunning", true);
        tapRow(main, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        // Row 0 is "Trailers", whose id is "44".
        assertEquals("44", open.getStringExtra(CategorisedActivity.ARG_CATEGORY_ID));
        assertEquals("Trailers", open.getStringExtra(CategorisedActivity.ARG_CATEGORY_TITLE));

        // The flag is cleared first, so the immediate launch below can only come from the missing
        // network.
        setStatic(ChatHeadService.class, "isRunning", false);
        // A null active network makes the device report no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapRow(main, 1);
        // Row 1, "Autos & Vehicles", opens straight away with id "2".
        assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra(CategorisedActivity.ARG_CATEGORY_ID));
    }

    @Test
    public void genreTapOpensTheGenreFeed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 2 is the genre grid: 22 entries, running from "Pop" to "Blues".
        List<String> grid = openTab(main, 2, 22);
        assertEquals("Pop", grid.get(0));
        assertEquals("Blues", grid.get(21));
        tapRow(main, grid.indexOf("Jazz"));
        // The launch can be delayed, so the test waits for the intent instead of reading it at
        // once.
        Intent open = waitForStarted(main);
        assertEquals(GenresActivity.class.getName(), open.getComponent().getClassName());

        GenresActivity feed = Robolectric.buildActivity(GenresActivity.class, open).setup().get();
        assertEquals("Jazz", feed.getSupportActionBar().getTitle().toString());
        waitUntil(() -> rows(feed).equals(Collections.singletonList(
                "7:16 | Blue Cellar Quartet - Late Tram | Blue Cellar Quartet | 730118 views")));
    }

    @Test
    public void genreWithNoMatchShowsTheNoItemsText() throws Exception {
        // Builds the genre feed from its factory intent, with title and query both "Polka", which
        // the server matches with no videos.
        Intent intent = GenresActivity.getNewActivityIntent(app(), "Polka", "Polka");
        GenresActivity feed = Robolectric.buildActivity(GenresActivity.class, intent).setup().get();
        View noItems = feed.findViewById(R.id.noItemFoundTextView1);
        waitUntil(noItems::isShown);
        assertEquals("No items found.", texts(noItems));
        // In the empty state both the progress bar and the retry button stay hidden.
        assertFalse(feed.findViewById(R.id.progressBar1).isShown() || feed.findViewById(R.id.retryButton1).isShown());
    }

    /**
     * Selects the tab at index tab, waits until exactly rows entries are listed and returns their
     * texts in order.
     */
    private static List<String> openTab(AppCompatActivity main, int tab, int rows) throws Exception {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        waitUntil(() -> rows(main).size() == rows);
        return rows(main);
    }

    private static void tapRow(AppCompatActivity activity, int row) {
        rows(activity);
        // The row index is a child position in the visible list, so only rows currently laid out
        // can be tapped this way.
        visibleList(activity.getWindow().getDecorView()).getChildAt(row).performClick();
    }

    private static Intent waitForStarted(AppCompatActivity activity) throws Exception {
        // peek leaves the intent queued and get then removes it, so each call takes exactly one
        // launch.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
