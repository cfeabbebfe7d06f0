/*
 * Tests playlists, favourites and the play queue through their activities and through FeedDbSource
 * directly. Before each test, five videos are read from the test server with Gson. Each test then
 * builds its state with FeedDbSource calls and opens a screen with Robolectric. It drives a row's
 * popup menu and compares the list's rows and toasts as comma-joined strings. load turns
 * FeedDbSource's callbacks into a value by waiting on a flag. walk follows getNextVideoFeedItem
 * from the active video to show the autoplay order. playerStarted and playerStopped check the
 * service intents that the screens send.
 */
package com.pelririo.floatingplayer.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.pelririo.floatingplayer.AppTestBase;
import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;
import com.pelririo.floatingplayer.model.youtube.video.PopularFeedResp;
import com.pelririo.floatingplayer.service.ChatHeadService;
import com.pelririo.floatingplayer.ui.activity.FavListActivity;
import com.pelririo.floatingplayer.ui.activity.MainActivity;
import com.pelririo.floatingplayer.ui.activity.PlayingQueueActivity;
import com.pelririo.floatingplayer.ui.activity.PlaylistActivity;
import com.pelririo.floatingplayer.ui.activity.PlaylistSubActivity;
import com.pelririo.floatingplayer.util.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Playlists, favourites and the play queue, through their screens, presenters and FeedDbSource. */
public class LibraryTest extends AppTestBase {

    /** Lil Orbit, Paper Moths, Sol Reyes, Layla Noor, Hana Kaze: FeedItems as the /videos answer gives them. */
    private List<FeedItem> videos;
    /**
     * Counts the playlists created in this test, on the rule that a fresh database numbers new
     * playlists 1, 2 and so on in creation order.
     */
    private long playlists;

    @Before
    public void loadVideos() throws Exception {
        // Read straight from the server and not through the app's API client, so the items keep
        // the order of the ids in the query.
        try (Reader in = new InputStreamReader(new URL(youtube.baseUrl() + "/youtube/v3/videos?part=snippet,"
                + "contentDetails,statistics&id=y1Lw9Yy0lXG,rdb5S1GsZoi,zAq3xg4Vum-,ZCmefaiHt4o,7n4c1Q0SV7q").openStream(), "UTF-8")) {
            videos = new Gson().fromJson(in, PopularFeedResp.class).getFeedItems();
        }
    }

    @Test
    public void addToAnExistingPlaylistThroughTheChooser() throws Exception {
        playlist("Road", videos.get(0));
        long night = playlist("Night", videos.get(1));
        // Night now exists with no videos, so its count is 0.
        db().deleteFromPlaylist(night, videos.get(1), null);
        db().addToFavList(videos.get(2), null);
        FavListActivity fav = open(FavListActivity.class);
        expect("Sol Reyes", () -> names(fav));

        // Favourites has one row, so row 0 is the only video.
        MaterialDialog chooser = dialog(MaterialDialog.class, () -> menu(fav, 0, R.id.addToPlayList));
        assertEquals("[Road, Night]", chooser.getItems().toString());
        chooser.getActionButton(DialogAction.POSITIVE).performClick(); // the first one is preselected
        toast("Video added.");
        // Index 1 is Night: the first add succeeds, and the second finds the video already there.
        for (String expected : new String[] {"Video added.", "The video is already in Night."}) {
            chooser = dialog(MaterialDialog.class, () -> menu(fav, 0, R.id.addToPlayList));
            chooser.setSelectedIndex(1);
            chooser.getActionButton(DialogAction.POSITIVE).performClick();
            toast(expected);
        }
        PlaylistActivity lists = open(PlaylistActivity.class);
        expect("Road (2), Night (1)", () -> names(lists));
        // Playlists come back in creation order, so index 0 is Road and index 1 is Night.
        List<PlaylistItem> stored = load(db()::getPlayLists);
        assertEquals(thumb(0), stored.get(0).getThumbMedium());
        assertEquals(thumb(2), stored.get(1).getThumbMedium()); // the emptied playlist takes the new video's cover
    }

    @Test
    public void createAPlaylistWithAVideo() throws Exception {
        db().addToQueue(videos.get(0), FeedDbSource.PLAY_LAST, null);
        db().addToQueue(videos.get(1), FeedDbSource.PLAY_LAST, null);
        PlayingQueueActivity queue = open(PlayingQueueActivity.class);
        expect("Lil Orbit, Paper Moths", () -> names(queue));

        // With no playlist yet, the name dialog opens at once.
        create(dialog(AlertDialog.class, () -> menu(queue, 0, R.id.addToPlayList)), "   ");
        toast("Please enter a playlist name.");
        // The name is trimmed, which is why Road below clashes with it.
        create(dialog(AlertDialog.class, () -> menu(queue, 0, R.id.addToPlayList)), " Road ");
        toast("Video added.");
        // Now that a playlist exists, the chooser opens first, and its neutral button leads to the
        // name dialog.
        MaterialDialog chooser = dialog(MaterialDialog.class, () -> menu(queue, 1, R.id.addToPlayList));
        create(dialog(AlertDialog.class, () -> chooser.getActionButton(DialogAction.NEUTRAL).performClick()), "Road");
        toast("A playlist with this name already exists.");

        PlaylistActivity lists = open(PlaylistActivity.class);
        expect("Road (1)", () -> names(lists));
        assertEquals(thumb(0), load(db()::getPlayLists).get(0).getThumbMedium());
    }

    @Test
    public void addToFavourites() throws Exception {
        PlaylistSubActivity sub = openPlaylist(playlist("Road", videos.get(0), videos.get(1)));
        expect("Lil Orbit, Paper Moths", () -> names(sub));
        // Row 1 is the second video; adding it twice gives the duplicate toast.
        menu(sub, 1, R.id.addToFavorite);
        toast("Video added.");
        menu(sub, 1, R.id.addToFavorite);
        toast("The video is already in Favorites.");
        FavListActivity fav = open(FavListActivity.class);
        expect("Paper Moths", () -> names(fav));
    }

    @Test
    public void playNowPlayNextAndAddToQueue() throws Exception {
        PlaylistSubActivity sub = openPlaylist(playlist("Road", videos.get(0), videos.get(1), videos.get(2), videos.get(3)));
        expect("Lil Orbit, Paper Moths, Sol Reyes, Layla Noor", () -> names(sub));
        // Clicking the row plays it now, which starts the player service.
        click(sub, 1); // play now
        waitUntil(LibraryTest::playerStarted);
        assertEquals("Paper Moths", playing());
        // Row 2 is the third video, added at the queue's end.
        menu(sub, 2, R.id.addToQueue);
        toast("Video added.");
        menu(sub, 2, R.id.addToQueue);
        toast("The video is already in Playing Queue.");
        // Row 3, the fourth video, goes right after the playing one, ahead of the third.
        menu(sub, 3, R.id.playNext);
        toast("Video added.");
        waitUntil(LibraryTest::playerStarted);

        PlayingQueueActivity queue = open(PlayingQueueActivity.class);
        // The playing video comes first, then the play-next one, then the one added last.
        expect("Paper Moths, Layla Noor, Sol Reyes", () -> names(queue));
        menu(queue, 2, R.id.playNext); // the queued video moves after the playing one, on screen at once
        assertEquals("Paper Moths, Sol Reyes, Layla Noor", names(queue));
        waitUntil(LibraryTest::playerStarted);
        // The database's autoplay order matches what the screen shows.
        assertEquals("Paper Moths, Sol Reyes, Layla Noor", walk());
        assertEquals("Paper Moths", playing());
    }

    @Test
    public void removeFromFavourites() throws Exception {
        for (int i = 0; i < 3; i++) {
            db().addToFavList(videos.get(i), null);
        }
        FavListActivity fav = open(FavListActivity.class);
        expect("Lil Orbit, Paper Moths, Sol Reyes", () -> names(fav));
        // The row goes at once, and the favourites screen opened again shows that the removal was
        // stored.
        menu(fav, 1, R.id.delete);
        assertEquals("Lil Orbit, Sol Reyes", names(fav));
        FavListActivity again = open(FavListActivity.class);
        expect("Lil Orbit, Sol Reyes", () -> names(again));
    }

    @Test
    public void leavingFavouritesOrAPlaylistBeforeItsVideosLoadEndsQuietly() throws Exception {
        db().addToFavList(videos.get(0), null);
        long road = playlist("Road", videos.get(1));
        // Waits for the writes queued above before the background executor is swapped.
        load(db()::getFavList);
        // The AsyncTask work is held in a paused executor so that both screens are destroyed
        // before their loads finish. runAll then delivers results to dead screens, and this must
        // not throw.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Robolectric.buildActivity(FavListActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(PlaylistSubActivity.class,
                PlaylistSubActivity.getNewActivityIntent(app(), road, "Road")).setup().pause().stop().destroy();
        background.runAll();
        settle();
    }

    @Test
    public void removeFromAPlaylistRecomputesItsCountAndCover() throws Exception {
        long road = playlist("Road", videos.get(0), videos.get(1), videos.get(2));
        PlaylistSubActivity sub = openPlaylist(road);
        expect("Lil Orbit, Paper Moths, Sol Reyes", () -> names(sub));
        // Removing the first video makes the second one the cover and lowers the count to 2.
        menu(sub, 0, R.id.delete);
        assertEquals("Paper Moths, Sol Reyes", names(sub));
        PlaylistActivity lists = open(PlaylistActivity.class);
        expect("Road (2)", () -> names(lists));
        assertEquals(thumb(1), load(db()::getPlayLists).get(0).getThumbMedium());
        PlaylistSubActivity again = openPlaylist(road);
        expect("Paper Moths, Sol Reyes", () -> names(again));
    }

    @Test
    public void removeFromTheQueueStopsThePlayerWhenThePlayingOrLastVideoGoes() throws Exception {
        for (int i = 0; i < 3; i++) {
            db().addToQueue(videos.get(i), FeedDbSource.PLAY_LAST, null);
        }
        PlayingQueueActivity queue = open(PlayingQueueActivity.class);
        expect("Lil Orbit, Paper Moths, Sol Reyes", () -> names(queue));
        // With nothing played yet, the first queued video is the active one.
        assertEquals("Lil Orbit", playing());

        // Removing a video that is not playing leaves the player running.
        menu(queue, 1, R.id.delete);
        assertEquals("Lil Orbit, Sol Reyes", names(queue));
        assertEquals("Lil Orbit, Sol Reyes", walk());
        assertNull(shadowOf(app()).getNextStoppedService());
        menu(queue, 0, R.id.delete); // the playing video
        waitUntil(LibraryTest::playerStopped);
        assertEquals("Sol Reyes", playing());
        menu(queue, 0, R.id.delete); // the last one
        waitUntil(LibraryTest::playerStopped);
        assertEquals("", names(queue));
        assertEquals(View.VISIBLE, queue.findViewById(R.id.noItemFoundTextView1).getVisibility());
        // With the queue empty, the load reports no data.
        assertNull(load(db()::getPlayingQueue));
    }

    @Test
    public void clearTheQueue() throws Exception {
        db().addToQueue(videos.get(0), FeedDbSource.PLAY_LAST, null);
        db().addToQueue(videos.get(1), FeedDbSource.PLAY_LAST, null);
        PlayingQueueActivity queue = open(PlayingQueueActivity.class);
        expect("Lil Orbit, Paper Moths", () -> names(queue));
        // The clear action sits in the screen's options menu, not in a row's menu.
        shadowOf(queue).clickMenuItem(R.id.clearQueue);
        assertEquals("", names(queue));
        toast("Playing queue cleared.");
        assertNull(load(db()::getPlayingQueue));
    }

    @Test
    public void playAllFromAPlaylistThenAddToQueueAutoplaysOnToTheAddedVideo() throws Exception {
        playlist("Road", videos.get(0), videos.get(1));
        // playlist needs a first video, so the empty playlist is made with one and then emptied.
        long empty = playlist("Empty", videos.get(4));
        db().deleteFromPlaylist(empty, videos.get(4), null);
        PlaylistActivity lists = open(PlaylistActivity.class);
        expect("Road (2), Empty (0)", () -> names(lists));

        menu(lists, 1, R.id.playAll);
        toast("The playlist is empty.");
        menu(lists, 0, R.id.playAll);
        waitUntil(LibraryTest::playerStarted);
        assertEquals("Lil Orbit, Paper Moths", walk());
        // A video added after play-all follows the playlist's last video in autoplay order.
        db().addToQueue(videos.get(2), FeedDbSource.PLAY_LAST, null);
        assertEquals("Lil Orbit, Paper Moths, Sol Reyes", walk());
    }

    @Test
    public void addAllToQueueFromMyAccountThenAddToQueueAutoplaysOnToTheAddedVideo() throws Exception {
        playlist("Road", videos.get(0), videos.get(1));
        db().addToQueue(videos.get(3), FeedDbSource.PLAY_LAST, null);
        MainActivity main = myAccount();
        // The account tab lists each section's title and rows; with no favourites, a message row
        // stands in their place.
        expect("Playlists, Road (2), Favorites, No favorite videos yet., Playing Queue, Layla Noor", () -> names(main));

        // Row 1 is the Road playlist row.
        menu(main, 1, R.id.addAllToQueue);
        toast("Videos added to the playing queue.");
        // Add-all replaces the queue: the fourth video that was queued before is gone.
        expect("Playlists, Road (2), Favorites, No favorite videos yet., Playing Queue, Lil Orbit, Paper Moths",
                () -> names(main));
        // Unlike play-all, this starts no player.
        assertNull(shadowOf(app()).getNextStartedService());
        db().addToQueue(videos.get(2), FeedDbSource.PLAY_LAST, null);
        assertEquals("Lil Orbit, Paper Moths, Sol Reyes", walk());
    }

    @Test
    public void deleteAPlaylist() throws Exception {
        long road = playlist("Road", videos.get(0), videos.get(1));
        playlist("Night", videos.get(2));
        PlaylistActivity lists = open(PlaylistActivity.class);
        expect("Road (2), Night (1)", () -> names(lists));
        menu(lists, 0, R.id.delete);
        assertEquals("Night (1)", names(lists));
        PlaylistActivity again = open(PlaylistActivity.class);
        expect("Night (1)", () -> names(again));
        // Deleting the playlist also drops its videos: loading them finds no data.
        assertNull(LibraryTest.<List<FeedItem>>load(cb -> db().getPlaylistSubFeed(road, cb)));
    }

    @Test
    public void playlistsScreenOpensAPlaylistsVideos() throws Exception {
        playlist("Road", videos.get(0));
        playlist("Night", videos.get(1), videos.get(2));
        PlaylistActivity lists = open(PlaylistActivity.class);
        expect("Road (1), Night (2)", () -> names(lists));
        // Row 1 is Night, and the screen it opens carries the playlist name as its title.
        click(lists, 1);
        PlaylistSubActivity sub = open(shadowOf(lists).getNextStartedActivity());
        assertEquals("Night", sub.getSupportActionBar().getTitle());
        expect("Paper Moths, Sol Reyes", () -> names(sub));
    }

    @Test
    public void myAccountShowsFourOfEachSectionAndMoreLeadsToTheFullScreens() throws Exception {
        // Five of each, one more than a section shows, so every section has its more button.
        for (int i = 0; i < 5; i++) {
            playlist("P" + i, videos.get(i));
            db().addToFavList(videos.get(i), null);
            db().addToQueue(videos.get(i), FeedDbSource.PLAY_LAST, null);
        }
        MainActivity main = myAccount();
        String four = "Lil Orbit, Paper Moths, Sol Reyes, Layla Noor";
        expect("Playlists [More], P0 (1), P1 (1), P2 (1), P3 (1), Favorites [More], " + four
                + ", Playing Queue [More], " + four, () -> names(main));
        String[] full = {"P0 (1), P1 (1), P2 (1), P3 (1), P4 (1)", four + ", Hana Kaze", four + ", Hana Kaze"};
        // The section titles are at rows 0, 5 and 10, each followed by four rows.
        int[] titleRows = {0, 5, 10};
        for (int i = 0; i < 3; i++) {
            click(main, titleRows[i]);
            Activity screen = open(shadowOf(main).getNextStartedActivity());
            expect(full[i], () -> names(screen));
        }

        // Row 11 is the first queue row, the playing video.
        menu(main, 11, R.id.delete); // a queue row: the playing video
        waitUntil(LibraryTest::playerStopped);
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Moving away from the account tab and back shows the list as it stands after the removal.
        tabs.getTabAt(0).select();
        tabs.getTabAt(3).select();
        expect("Playlists [More], P0 (1), P1 (1), P2 (1), P3 (1), Favorites [More], " + four
                + ", Playing Queue, Paper Moths, Sol Reyes, Layla Noor, Hana Kaze", () -> names(main));
        // With four videos left, the queue title has no more button, so clicking it opens nothing.
        click(main, 10);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void deletingANonFavouriteLeavesTheFavouritesNumbered() throws Exception {
        for (int i = 0; i < 3; i++) {
            db().addToFavList(videos.get(i), null);
        }
        assertEquals("not found", delete(videos.get(3)));
        // Deleting a video that is not a favourite leaves the sort ids at 1 to 3.
        assertEquals("1, 2, 3", favouriteSortIds());
        assertEquals("deleted", delete(videos.get(0)));
        // Deleting the first favourite numbers the rest again, from 1.
        assertEquals("1, 2", favouriteSortIds());
        assertEquals("Paper Moths, Sol Reyes", titles(load(db()::getFavList)));
    }

    @Test
    public void queueRulesKeepTheAutoplayOrder() throws Exception {
        for (int i = 0; i < 4; i++) {
            db().addToQueue(videos.get(i), FeedDbSource.PLAY_LAST, null);
        }
        assertEquals("Lil Orbit, Paper Moths, Sol Reyes, Layla Noor", walk());
        db().addToQueue(videos.get(2), FeedDbSource.PLAY_NOW, null); // queued: only becomes the playing one
        assertEquals("Sol Reyes, Layla Noor", walk());
        db().addToQueue(videos.get(0), FeedDbSource.PLAY_NEXT, null); // from before the playing one
        assertEquals("Paper Moths, Sol Reyes, Lil Orbit, Layla Noor", titles(load(db()::getPlayingQueue)));
        db().addToQueue(videos.get(4), FeedDbSource.PLAY_NOW, null); // new: right after the playing one
        assertEquals("Hana Kaze, Lil Orbit, Layla Noor", walk());

        assertEquals("removed", remove(videos.get(3)));
        assertEquals("removed playing", remove(videos.get(4))); // the one that followed plays next
        assertEquals("Lil Orbit", walk());
        assertEquals("removed playing", remove(videos.get(0))); // the last: the new last one
        assertEquals("Sol Reyes", walk());
        assertEquals("not found", remove(videos.get(3)));
        assertEquals("removed", remove(videos.get(1)));
        assertEquals("empty", remove(videos.get(2)));
        // -1 is the active id once the queue is empty.
        assertEquals(-1, new AppPreference(app()).getActiveFeedId());
    }

    // ---- helpers ----

    private static FeedDbSource db() {
        return FeedDbSource.getInstance(app());
    }

    /** Creates a playlist holding the videos in order, as the add dialogs do; returns its id. */
    private long playlist(String name, FeedItem... items) {
        // addToNewPlaylist creates the playlist with the first video; the rest are added by id.
        db().addToNewPlaylist(items[0], name, null);
        long id = ++playlists;
        for (int i = 1; i < items.length; i++) {
            db().addToPlaylist(items[i], new PlaylistItem().setId(id), null);
        }
        return id;
    }

    private String thumb(int i) {
        return videos.get(i).getSnippet().getThumbnails().getMedium().getUrl();
    }

    /** Runs a FeedDbSource load and waits for it: the data, or null when none is available. */
    @SuppressWarnings("unchecked")
    private static <T> T load(Consumer<FeedDb.CallbackLoadData<T>> call) throws Exception {
        // out[1] marks completion on its own, so a null result from onDataNotAvailable can be told
        // from a load still running.
        Object[] out = {null, false};
        call.accept(new FeedDb.CallbackLoadData<T>() {
            public void onSuccess(T data) {
                out[0] = data;
                out[1] = true;
            }

            public void onDataNotAvailable() {
                out[1] = true;
            }
        });
        waitUntil(() -> (Boolean) out[1]);
        return (T) out[0];
    }

    private static String remove(FeedItem item) throws Exception {
        String[] out = {null};
        db().removeFromQueue(item, new FeedDb.CallbackRemoveFromQueue() {
            // Each callback maps to a short word, so the tests compare one string per outcome.
            public void onRemoveFeed() { out[0] = "removed"; }
            public void onRemoveActiveFeed() { out[0] = "removed playing"; }
            public void onFeedNotFoundError() { out[0] = "not found"; }
            public void onEmptyQueue() { out[0] = "empty"; }
        });
        waitUntil(() -> out[0] != null);
        return out[0];
    }

    private static String delete(FeedItem item) throws Exception {
        String[] out = {null};
        db().deleteFromFavorites(item, new FeedDb.CallbackDeleteItem() {
            public void onSuccess() { out[0] = "deleted"; }
            public void onFeedNotFound() { out[0] = "not found"; }
        });
        waitUntil(() -> out[0] != null);
        return out[0];
    }

    private static String favouriteSortIds() {
        List<String> ids = new ArrayList<>();
        try (SQLiteDatabase db = new FeedDbHelper(app()).getReadableDatabase();
             Cursor c = db.rawQuery("SELECT fav_item_sort_id FROM fav_list ORDER BY fav_item_sort_id", null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return String.join(", ", ids);
    }

    private static String title(FeedItem item) {
        // Keeps the title up to its first " - "; a title without one is kept whole.
        return item.getSnippet().getTitle().split(" - ")[0];
    }

    private static String titles(List<FeedItem> items) {
        List<String> names = new ArrayList<>();
        // A null list, as load gives when there is no data, yields an empty string.
        for (FeedItem item : items == null ? new ArrayList<FeedItem>() : items) {
            names.add(title(item));
        }
        return String.join(", ", names);
    }

    private static String playing() throws Exception {
        load(db()::getPlayLists); // after the writes queued before
        long id = new AppPreference(app()).getActiveFeedId();
        return title(load(cb -> db().getVideoFeedItem(id, cb)));
    }

    /** The videos autoplay plays from the playing one on, as getNextVideoFeedItem leads it. */
    private static String walk() throws Exception {
        load(db()::getPlayLists); // after the writes queued before
        long id = new AppPreference(app()).getActiveFeedId();
        List<FeedItem> items = new ArrayList<>();
        // The cap of 10 stops the walk if the next links ever form a loop.
        for (FeedItem item = load(cb -> db().getVideoFeedItem(id, cb)); item != null && items.size() < 10; ) {
            items.add(item);
            long current = item.getLocalId();
            item = load(cb -> db().getNextVideoFeedItem(current, cb));
        }
        return titles(items);
    }

    private static boolean playerStarted() {
        // getNextStartedService takes the intent off the list, so each check uses it up and a
        // later wait needs a new start.
        Intent started = shadowOf(app()).getNextStartedService();
        return started != null && ChatHeadService.class.getName().equals(started.getComponent().getClassName());
    }

    private static boolean playerStopped() {
        Intent stopped = shadowOf(app()).getNextStoppedService();
        return stopped != null && ChatHeadService.class.getName().equals(stopped.getComponent().getClassName());
    }

    private static <T extends Activity> T open(Class<T> type) throws Exception {
        return open(new Intent(app(), type));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // The activity class is taken from the intent's component, so an intent a screen started
        // can be opened directly.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static PlaylistSubActivity openPlaylist(long id) throws Exception {
        // The title is always Road; the tests check only the rows, never this screen's title.
        return open(PlaylistSubActivity.getNewActivityIntent(app(), id, "Road"));
    }

    private static MainActivity myAccount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        return main;
    }

    /**
     * Each row of the shown list: a video's title up to " - ", a playlist's name and count, a
     * section title (with [More] when its more button shows) or a message, joined ", ".
     */
    private static String names(Activity a) {
        RecyclerView list = list(a);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.titleTextView);
            TextView count = row.findViewById(R.id.countTextView);
            View more = row.findViewById(R.id.moreButton);
            // A row without a title view, such as a message row, is described by texts(row).
            names.add((title == null ? texts(row) : title.getText().toString().split(" - ")[0])
                    + (count == null ? "" : " (" + count.getText() + ")")
                    + (more instanceof TextView && more.getVisibility() == View.VISIBLE ? " [More]" : ""));
        }
        return String.join(", ", names);
    }

    /** The shown list, laid out in full, with no item animations (removed rows go at once). */
    private static RecyclerView list(Activity a) {
        // The animator is removed before layout so that removed rows go at once and not after an
        // animation.
        visibleList(a.getWindow().getDecorView()).setItemAnimator(null);
        rows(a);
        return visibleList(a.getWindow().getDecorView());
    }

    private static void click(Activity a, int row) {
        list(a).getChildAt(row).performClick();
    }

    /** Opens a row's menu with its more button and picks the item. */
    private static void menu(Activity a, int row, int itemId) {
        list(a).getChildAt(row).findViewById(R.id.moreButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly, so the popup never has to be shown.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Does the action and waits for the new dialog it shows. */
    private static <T extends Dialog> T dialog(Class<T> type, Runnable action) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        // Compares by identity with the latest dialog from before, so a new dialog of the same
        // type still counts.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Types the name into the new-playlist dialog and presses Create. */
    private static void create(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.nameEditText)).setText(name);
        // The positive button is Create.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void expect(String expected, Callable<String> actual) throws Exception {
        try {
            waitUntil(() -> expected.equals(actual.call()));
        } catch (AssertionError e) {
            // When waitUntil gives up with an AssertionError, assertEquals fails once more with
            // both the expected and the actual string.
            assertEquals(expected, actual.call());
        }
    }

    private static void toast(String text) throws Exception {
        expect(text, ShadowToast::getTextOfLatestToast);
        // Reset so that the next check cannot match an older toast.
        ShadowToast.reset();
    }
}
