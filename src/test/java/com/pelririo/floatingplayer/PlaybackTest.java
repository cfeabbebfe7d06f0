/*
 * Tests the floating player service, the full-screen player activity and the shared-text entry.
 * Robolectric drives them against the test video server in `youtube`, with time advanced by hand
 * on the main looper. The helpers fetch videos through the app's API client and add them to the
 * queue, then start `ChatHeadService` from the intent it records. They wait until the player is
 * READY, its spinner is hidden and its video view shows. Expanding or compressing hands playback
 * between the service and `VideoPlayerActivity` through the intent each one starts. Videos must be
 * queued before the service is started, since it plays the queue's active video.
 */
package com.pelririo.floatingplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.pelririo.floatingplayer.data.FeedDb;
import com.pelririo.floatingplayer.data.FeedDbSource;
import com.pelririo.floatingplayer.model.AppGeneralSettings;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;
import com.pelririo.floatingplayer.service.ChatHeadService;
import com.pelririo.floatingplayer.ui.activity.ExitActivity;
import com.pelririo.floatingplayer.ui.activity.FloatingPopupActivity;
import com.pelririo.floatingplayer.ui.activity.MainActivity;
import com.pelririo.floatingplayer.ui.activity.VideoPlayerActivity;
import com.pelririo.floatingplayer.util.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.YouTubeStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating player (ChatHeadService), the full-screen player and the shared-text entry. */
public class PlaybackTest extends AppTestBase {

    // Both have a 720p stream (7000 ms) that the default quality picks.
    private static final String A = "qCRButIq6dD", TITLE_A = "Mira Vale - Paper Planes (Official Video)";
    private static final String B = "bU_YyDkIaq0", TITLE_B = "Night Hunters of a Coral Reef";

    @Test
    public void playNowFromPopularOpensTheFloatingWindowAndPlays() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for all twelve rows, so that the click at index 1 lands on a bound row and not on
        // an empty list.
        waitUntil(() -> rows(main).size() == 12);
        visibleList(main.getWindow().getDecorView()).getChildAt(1).performClick();
        Intent[] started = {null};
        // getNextStartedService takes the intent off Robolectric's started list, so the lambda
        // keeps the first non-null one in the array instead of reading it again.
        waitUntil(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null);
        ChatHeadService svc = floating(started[0]).get();
        assertEquals(TITLE_B, title(svc));
        assertEquals(1, floatingWindows());
        assertEquals(View.VISIBLE, view(svc, R.id.videoPlayer).getVisibility());
        // READY together with playWhenReady means it is playing, and one second of looper time
        // must then move the position at least that far.
        assertEquals(ExoPlayer.STATE_READY, get(player(svc), "state"));
        assertTrue(player(svc).getPlayWhenReady());
        idle(1000);
        assertTrue(player(svc).getCurrentPosition() >= 1000);
    }

    @Test
    public void muteAndUnmuteRestoreTheVolumeInBothPlayers() throws Exception {
        queue(A);
        ChatHeadService svc = startFloating().get();
        ToggleButton mute = (ToggleButton) view(svc, R.id.floatingToggleVolume);
        mute.performClick();
        // One click mutes: the toggle's text turns to Unmute and the volume drops to 0; a second
        // click brings it back to 1.
        assertEquals("Unmute", mute.getText().toString());
        assertEquals(0f, player(svc).getVolume(), 0f);
        mute.performClick();
        assertEquals(1f, player(svc).getVolume(), 0f);
        // Muted when expanded: the full-screen player starts muted and unmutes to full volume.
        mute.performClick();
        // The mute state crosses the expand, so the full-screen toggle is already checked and the
        // volume is 0 before any click there.
        VideoPlayerActivity vpa = fullScreen(expand(svc));
        ToggleButton fullMute = (ToggleButton) vpa.findViewById(R.id.fullScreenToggleVolume);
        assertTrue(fullMute.isChecked());
        assertEquals(0f, player(vpa).getVolume(), 0f);
        fullMute.performClick();
        assertEquals(1f, player(vpa).getVolume(), 0f);
        fullMute.performClick();
        assertEquals(0f, player(vpa).getVolume(), 0f);
    }

    @Test
    public void closeStopsTheServiceAndRemovesTheWindow() throws Exception {
        queue(A);
        ServiceController<ChatHeadService> controller = startFloating();
        ChatHeadService svc = controller.get();
        view(svc, R.id.floatingPlayerCloseButton).performClick();
        assertTrue(shadowOf(svc).isStoppedBySelf());
        // stopSelf alone does not run the service's teardown under Robolectric; destroying the
        // controller does, and only after that is there no window and is the running flag false.
        controller.destroy();
        assertEquals(0, floatingWindows());
        assertFalse(ChatHeadService.isIsRunning());
    }

    @Test
    public void expandOpensTheFullScreenPlayerAtTheSamePosition() throws Exception {
        queue(A);
        ChatHeadService svc = startFloating().get();
        // Two seconds of play put the position well past 0, so a carried-over position can be told
        // from a fresh start.
        idle(2000);
        long at = player(svc).getCurrentPosition();
        Intent intent = expand(svc);
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Expanding hands playback over: the service stops itself and its floating window is gone
        // before the full-screen player is even built.
        assertTrue(shadowOf(svc).isStoppedBySelf());
        assertEquals(0, floatingWindows());
        VideoPlayerActivity vpa = fullScreen(intent);
        assertEquals(TITLE_A, ((TextView) vpa.findViewById(R.id.fullScreenTitleTextView)).getText().toString());
        assertEquals(TITLE_A, vpa.getSupportActionBar().getTitle().toString());
        // Compares the position the full-screen player started from, not its running position,
        // with the floating player's position at the moment of expanding.
        assertEquals(at, startedAt(player(vpa)));
        assertTrue(player(vpa).getPlayWhenReady());
    }

    @Test
    public void expandWhileTheVideoStillLoadsPlaysItFullScreen() throws Exception {
        queue(A);
        ChatHeadService.startService(app());
        // Built and started without waiting for READY, so the expand below happens while the video
        // is still loading.
        ChatHeadService svc = Robolectric.buildService(ChatHeadService.class,
                shadowOf(app()).getNextStartedService()).create().startCommand(0, 1).get();
        VideoPlayerActivity vpa = fullScreen(expand(svc));
        assertEquals(TITLE_A, ((TextView) vpa.findViewById(R.id.fullScreenTitleTextView)).getText().toString());
        assertEquals(ExoPlayer.STATE_READY, get(player(vpa), "state"));
    }

    @Test
    @Config(shadows = RefusingWindowManager.class)
    public void aFloatingWindowThatCannotBeAddedStopsTheService() throws Exception {
        queue(A);
        ChatHeadService.startService(app());
        ChatHeadService svc = Robolectric.buildService(ChatHeadService.class,
                shadowOf(app()).getNextStartedService()).create().get();
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }

    @Test
    public void compressCloseAndBackHandPlaybackBackToTheFloatingWindow() throws Exception {
        queue(A);
        ChatHeadService first = startFloating().get();
        idle(1000);
        Intent intent = expand(first);
        // The same expand intent is reused three times: pass 0 presses compress, pass 1 close,
        // pass 2 back. Each must leave the full-screen player IDLE and start the floating service
        // again at the same position.
        for (int action = 0; action < 3; action++) {
            VideoPlayerActivity vpa = fullScreen(intent);
            idle(500);
            long at = player(vpa).getCurrentPosition();
            if (action == 0) {
                vpa.findViewById(R.id.fullScreenCompressButton).performClick();
            } else if (action == 1) {
                vpa.findViewById(R.id.fullScreenCloseButton).performClick();
            } else {
                vpa.onBackPressed();
            }
            assertEquals(ExoPlayer.STATE_IDLE, get(player(vpa), "state"));
            // The full-screen player was its task's root, so the task is closed.
            assertEquals(ExitActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
            // The floating service is rebuilt from the start intent that the full-screen player
            // sent, and it must resume from the position read above.
            ChatHeadService svc = floating(parcelled(shadowOf(app()).getNextStartedService())).get();
            assertEquals(TITLE_A, title(svc));
            assertEquals(at, startedAt(player(svc)));
            assertTrue(player(svc).getPlayWhenReady());
        }
    }

    @Test
    public void qualityChoiceIsStoredAndPlaysOnThenTheEndAsksForTheNextVideoOnce() throws Exception {
        queue(A, B);
        ChatHeadService svc = startFloating().get();
        idle(2000);
        VideoPlayerActivity vpa = fullScreen(expand(svc));
        // The counter goes in before the stream's end is reached, so the one lookup at the end is
        // caught.
        int[] asks = countNextVideoLookups(vpa);
        vpa.findViewById(R.id.settings_video).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Video quality", dialog.getTitleView().getText().toString());
        // Three streams, listed highest first; index 0 being selected shows the default quality is
        // the top one.
        assertEquals("[720p, 360p, 240p]", dialog.getItems().toString());
        assertEquals(0, dialog.getSelectedIndex());
        RecyclerView list = dialog.getRecyclerView();
        // The dialog's list has no child rows until it is measured and laid out, and getChildAt(2)
        // needs a row to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        // Row 2 is the 240p item.
        list.getChildAt(2).performClick();
        // Read before confirming, so that the reload can be checked to resume from exactly here.
        long at = player(vpa).getCurrentPosition();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Choosing the third item stores 36 as the playback quality in the settings.
        assertEquals(36, settings().getPlaybackQuality());
        waitUntil(() -> vpa.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        assertEquals(at, startedAt(player(vpa)));
        // The 240p stream lasts 3000 ms; at its end the queue's next video plays.
        idle(3000 - at);
        waitUntil(() -> TITLE_B.equals(((TextView) vpa.findViewById(R.id.fullScreenTitleTextView)).getText().toString())
                && ExoPlayer.STATE_READY == (int) get(player(vpa), "state"));
        // Exactly one next-video lookup for the one stream end.
        assertEquals(1, asks[0]);
    }

    @Test
    public void videoEndPlaysTheNextQueuedVideoOrStopsAtTheQueueEndOrWithAutoplayOff() throws Exception {
        List<FeedItem> items = queue(A, B);
        ChatHeadService svc = startFloating().get();
        int[] asks = countNextVideoLookups(svc);
        // 7000 ms is the length of the 720p stream, so the first video ends here and the second
        // one must follow.
        idle(7000);
        waitUntil(() -> TITLE_B.equals(title(svc)) && ready(svc));
        assertTrue(player(svc).getPlayWhenReady());
        idle(7000);
        // B is the queue's last video, so its end stops the service.
        waitUntil(() -> shadowOf(svc).isStoppedBySelf());
        // One lookup per end, also after a next video (the listener is added once).
        assertEquals(2, asks[0]);

        // With autoplay off, the video's end stops the service without asking for a next video at
        // all.
        AppGeneralSettings settings = settings().setAutoPlay(false);
        new AppPreference(app()).setGeneralSettings(settings).commit();
        // Adding the first item again with PLAY_NOW makes it the active video, as the title check
        // below confirms.
        add(items.get(0), FeedDbSource.PLAY_NOW);
        ChatHeadService again = startFloating().get();
        int[] lookups = countNextVideoLookups(again);
        idle(7000);
        waitUntil(() -> shadowOf(again).isStoppedBySelf());
        assertEquals(0, lookups[0]);
        assertEquals(TITLE_A, title(again));
    }

    @Test
    public void aStoredQualityTheVideoLacksFallsBackToItsBestStream() throws Exception {
        // A stored quality of 22, which this video has no stream for.
        new AppPreference(app()).setGeneralSettings(settings().setPlaybackQuality(22)).commit();
        queue("DfTVgyI11j5");
        ChatHeadService svc = startFloating().get();
        // The video's best stream replaces the stored value (18) and is the one loaded, at 5000 ms
        // long.
        assertEquals(18, settings().getPlaybackQuality());
        assertEquals(5000L, get(player(svc), "durationMs"));
    }

    @Test
    public void wifiOnlyWithoutWifiShowsItsToastAndPlaysNothing() throws Exception {
        AppGeneralSettings settings = settings();
        settings.setWifiOnlyPlay(true);
        new AppPreference(app()).setGeneralSettings(settings).commit();
        // Wi-Fi is up while the floating player starts, so that an expand intent exists to reuse
        // once it is gone.
        network(ConnectivityManager.TYPE_WIFI);
        queue(A);
        Intent intent = expand(startFloating().get());

        network(ConnectivityManager.TYPE_MOBILE);
        // On mobile only, the full-screen player shows the toast and finishes without ever
        // creating a player.
        VideoPlayerActivity vpa = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertEquals("Connect to Wi-Fi to play videos, or turn off Wi-Fi only in Settings.", ShadowToast.getTextOfLatestToast());
        assertTrue(vpa.isFinishing());
        assertNull(get(vpa, "player"));

        ChatHeadService.startService(app());
        ServiceController<ChatHeadService> controller =
                Robolectric.buildService(ChatHeadService.class, shadowOf(app()).getNextStartedService()).create();
        // create alone already shows the long toast; startCommand then shows the shorter one, and
        // after settle the service has stopped with no player and no window.
        assertEquals("Connect to Wi-Fi to play videos, or turn off Wi-Fi only in Settings.", ShadowToast.getTextOfLatestToast());
        controller.startCommand(0, 1);
        assertEquals("Wi-Fi is needed to play videos.", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertNull(get(controller.get(), "player"));
        assertEquals(0, floatingWindows());
    }

    @Test
    public void unknownVideoGivesTheNetworkErrorToast() throws Exception {
        FeedItem gone = items(A).get(0);
        // An id the server does not know: the lookup fails with the network error toast, and the
        // player never leaves IDLE.
        gone.setYoutubeId("gone0000000");
        add(gone, FeedDbSource.PLAY_NOW);
        ChatHeadService.startService(app());
        ChatHeadService svc = Robolectric.buildService(ChatHeadService.class,
                shadowOf(app()).getNextStartedService()).create().startCommand(0, 1).get();
        waitUntil(() -> shadowOf(svc).isStoppedBySelf());
        assertEquals("Network error. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(ExoPlayer.STATE_IDLE, get(player(svc), "state"));
    }

    @Test
    public void mediaLoadFailureGivesItsToastAndResetsTheStoredQuality() throws Exception {
        queue(A);
        Intent intent = expand(startFloating().get());
        VideoPlayerActivity vpa = fullScreen(intent);
        // 22 is the value stored after a normal start; each failure below must reset it to
        // INVALID_PLAYBACK_QUALITY.
        assertEquals(22, settings().getPlaybackQuality());
        // The port is kept so that the finally block brings the server back on the same address
        // whatever the assertions do.
        int port = youtube.port();
        youtube.stop();
        try {
            // Compress: the floating player cannot load the media.
            vpa.findViewById(R.id.fullScreenCompressButton).performClick();
            ChatHeadService svc = Robolectric.buildService(ChatHeadService.class,
                    shadowOf(app()).getNextStartedService()).create().startCommand(0, 1).get();
            waitUntil(() -> shadowOf(svc).isStoppedBySelf());
            assertEquals("Failed to load the video.", ShadowToast.getTextOfLatestToast());
            assertEquals(AppGeneralSettings.INVALID_PLAYBACK_QUALITY, settings().getPlaybackQuality());

            // Cleared so that the next toast check cannot pass on the floating player's toast.
            ShadowToast.reset();
            // The same expand intent again, now in the full-screen player: it also finishes with
            // the failure toast and leaves the quality reset.
            VideoPlayerActivity again = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
            waitUntil(again::isFinishing);
            assertEquals("Failed to load the video.", ShadowToast.getTextOfLatestToast());
            assertEquals(AppGeneralSettings.INVALID_PLAYBACK_QUALITY, settings().getPlaybackQuality());
        } finally {
            youtube = YouTubeStandIn.start(port);
        }
    }

    @Test
    public void screenOffPausesBothPlayers() throws Exception {
        queue(A);
        ChatHeadService svc = startFloating().get();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idle(0) runs the queued broadcast delivery without moving the clock.
        idle(0);
        assertFalse(player(svc).getPlayWhenReady());
        long at = player(svc).getCurrentPosition();
        idle(1000);
        // The position stays the same over a second of time, so playback is really paused and not
        // only flagged.
        assertEquals(at, player(svc).getCurrentPosition());

        VideoPlayerActivity vpa = fullScreen(expand(svc));
        assertTrue(player(vpa).getPlayWhenReady());
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertFalse(player(vpa).getPlayWhenReady());
        at = player(vpa).getCurrentPosition();
        idle(1000);
        assertEquals(at, player(vpa).getCurrentPosition());
    }

    @Test
    public void sharedTextIsSearchedAndItsFirstVideoPlaysInTheFloatingWindow() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Casey Neistat");
        // The manifest routes plain-text ACTION_SEND to FloatingPopupActivity.
        assertEquals(FloatingPopupActivity.class.getName(),
                app().getPackageManager().resolveActivity(send, 0).activityInfo.name);
        FloatingPopupActivity share = Robolectric.buildActivity(FloatingPopupActivity.class, send).setup().get();
        // The activity finishes at once; the search and the playback carry on into the service.
        assertTrue(share.isFinishing());
        // It has no window of its own: its theme is translucent.
        android.util.TypedValue translucent = new android.util.TypedValue();
        // resolveAttribute with true follows references, and a non-zero data value is a true
        // boolean.
        assertTrue(share.getTheme().resolveAttribute(android.R.attr.windowIsTranslucent, translucent, true) && translucent.data != 0);
        Intent[] started = {null};
        waitUntil(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null);
        ChatHeadService svc = floating(started[0]).get();
        // The first result of searching the shared text is the video that plays.
        assertEquals("Biking Across Town Before Sunrise", title(svc));
        assertTrue(player(svc).getPlayWhenReady());
    }

    @Test
    public void floatingWindowSizeFollowsThePlayerSizeSetting() throws Exception {
        // One width ratio for each size index, 0 to 3.
        float[] ratios = {0.4f, 0.5f, 0.7f, 0.9f};
        for (int index = 0; index < ratios.length; index++) {
            AppGeneralSettings settings = settings();
            settings.setPopupPlayerSizeSelectedIndex(index);
            new AppPreference(app()).setGeneralSettings(settings).commit();
            // There is no start intent: create alone builds the window at the stored size.
            ServiceController<ChatHeadService> controller = Robolectric.buildService(ChatHeadService.class).create();
            Point size = new Point();
            ((WindowManager) app().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
            // The width is the shorter display side times the ratio. For example, a 480 px short
            // side at index 1 gives 240.
            int width = (int) (Math.min(size.x, size.y) * ratios[index]);
            assertEquals(width, view(controller.get(), R.id.floatingPlayerContainer).getLayoutParams().width);
            // The height keeps the 1280 by 720 shape: a width of 240 gives (int) (720 * 0.1875) =
            // 135.
            assertEquals((int) (720 * (width / 1280f)),
                    view(controller.get(), R.id.floatingPlayerFrameLayout).getLayoutParams().height);
            // Destroyed on each pass so that the next create does not find a window still
            // attached.
            controller.destroy();
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Refuses every window, as the system refuses an overlay window without the overlay permission. */
    @Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
    public static class RefusingWindowManager extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // The service has to treat this exception, thrown from addView, as a failed start.
            throw new WindowManager.BadTokenException("permission denied for this window type");
        }
    }

    private static List<FeedItem> items(String... ids) throws Exception {
        Map<String, String> query = new HashMap<>();
        // All ids go in one comma-joined query, and the FeedItems come back in the order of the
        // response.
        query.put("id", String.join(",", ids));
        query.put("part", "snippet,contentDetails,statistics");
        // execute is a blocking call on the test thread, so the list is complete when this
        // returns.
        return AppController.getApiService()
                .getPopularFeed("https://www.googleapis.com/youtube/v3/videos", query).execute().body().getFeedItems();
    }

    /** Appends the videos to the queue in order; the first becomes the active one. */
    private static List<FeedItem> queue(String... ids) throws Exception {
        List<FeedItem> items = items(ids);
        for (FeedItem item : items) {
            // PLAY_LAST keeps the given order, so the first id stays the active video.
            add(item, FeedDbSource.PLAY_LAST);
        }
        return items;
    }

    private static void add(FeedItem item, int action) throws Exception {
        // Both callbacks end the wait, so adding a video that is already queued does not fail the
        // test.
        boolean[] done = {false};
        FeedDbSource.getInstance(app()).addToQueue(item, action, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onDuplicateSongError() {
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
    }

    private static AppGeneralSettings settings() {
        return new AppPreference(app()).getGeneralSettings();
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a connected one of the given type, which the Wi-Fi-only
        // check reads.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ServiceController<ChatHeadService> startFloating() throws Exception {
        // startService only records the intent; the service is built from that intent in floating.
        ChatHeadService.startService(app());
        return floating(shadowOf(app()).getNextStartedService());
    }

    /** Runs the service for a start intent until its player is READY. */
    private static ServiceController<ChatHeadService> floating(Intent intent) throws Exception {
        ServiceController<ChatHeadService> controller =
                Robolectric.buildService(ChatHeadService.class, intent).create().startCommand(0, 1);
        waitUntil(() -> ready(controller.get()));
        return controller;
    }

    private static boolean ready(ChatHeadService svc) throws Exception {
        // READY alone is not enough: the spinner must also be hidden and the video view shown.
        return ExoPlayer.STATE_READY == (int) get(player(svc), "state")
                && view(svc, R.id.progressBar1).getVisibility() == View.GONE
                && view(svc, R.id.videoPlayer).getVisibility() == View.VISIBLE;
    }

    private static Intent expand(ChatHeadService svc) throws Exception {
        // The click starts the full-screen activity; its intent is taken off the started list, so
        // each expand can be read only once.
        view(svc, R.id.floatingExpandButton).performClick();
        return parcelled(shadowOf(app()).getNextStartedActivity());
    }


    private static VideoPlayerActivity fullScreen(Intent intent) throws Exception {
        VideoPlayerActivity vpa = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // The hidden spinner is the sign that the video has loaded.
        waitUntil(() -> vpa.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        return vpa;
    }

    private static View view(ChatHeadService svc, int id) throws Exception {
        // Every view of the floating player sits under the service's root floating layout, which
        // belongs to no activity.
        return ((View) get(svc, "rootFloatingLayout")).findViewById(id);
    }

    private static String title(ChatHeadService svc) throws Exception {
        return ((TextView) view(svc, R.id.floatingPlayerTitleTextView)).getText().toString();
    }

    /** The floating windows the WindowManager holds. */
    private static long floatingWindows() {
        WindowManager windowManager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // Counts only the views that hold the floating container, so any other window is ignored.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().stream()
                .filter(view -> view.findViewById(R.id.floatingPlayerContainer) != null).count();
    }

    private static SimpleExoPlayer player(Object owner) throws Exception {
        // The player is read from the owner's field named player, so this works for both the
        // service and the activity.
        return (SimpleExoPlayer) get(owner, "player");
    }

    /**
     * The position the stand-in player started playing from at its last change (READY). Frames
     * move the looper's clock too, so the running position is not exact.
     */
    private static long startedAt(SimpleExoPlayer player) throws Exception {
        return (long) get(player, "positionMs");
    }

    /** Counts the owner's lookups of the next queued video, passing them on to its FeedDb. */
    private static int[] countNextVideoLookups(Object owner) throws Exception {
        // Swaps the owner's feedDb field for a dynamic proxy, and returns the array so the caller
        // reads the count as it changes.
        Field field = owner.getClass().getDeclaredField("feedDb");
        field.setAccessible(true);
        FeedDb real = (FeedDb) field.get(owner);
        int[] asks = {0};
        field.set(owner, Proxy.newProxyInstance(FeedDb.class.getClassLoader(), new Class<?>[]{FeedDb.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getNextVideoFeedItem")) {
                        asks[0]++;
                    }
                    // Every call, counted or not, goes on to the real FeedDb, so behaviour is
                    // unchanged; a failure in the real call reaches the caller wrapped.
                    return method.invoke(real, args);
                }));
        return asks;
    }

    private static void idle(long ms) {
        // Moves the main looper's clock by ms and runs everything that falls due; with 0 it runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
