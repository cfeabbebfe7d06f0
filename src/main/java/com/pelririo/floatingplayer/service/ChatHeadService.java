/*
 * Runs an Android service that shows a draggable floating video window over other apps and plays a
 * feed item through an ExoPlayer instance. onCreate sizes and adds the window from the screen size
 * and the stored settings, registers a screen-off receiver and builds the player. Each start
 * command then goes through readFromPlayingQueue, which either plays a state passed in the intent
 * or loads the active feed item from FeedDb. A YoutubeMediaTask then turns the YouTube id into a
 * stream map, and prepareMedia plays the chosen stream. videoPlayerState, appGeneralSettings and
 * player are shared by all of these steps, so setupPlayer has to run before any start command
 * touches the player.
 */
package com.pelririo.floatingplayer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.appthemeengine.ATE;
import com.afollestad.appthemeengine.Config;
import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.data.FeedDb;
import com.pelririo.floatingplayer.data.FeedDbSource;
import com.pelririo.floatingplayer.model.AppGeneralSettings;
import com.pelririo.floatingplayer.model.VideoPlayerState;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;
import com.pelririo.floatingplayer.receiver.ScreenReceiver;
import com.pelririo.floatingplayer.ui.activity.VideoPlayerActivity;
import com.pelririo.floatingplayer.ui.view.PlaybackExoPlayerView;
import com.pelririo.floatingplayer.util.AppPreference;
import com.pelririo.floatingplayer.util.youtube.PlayBackHelper;
import com.pelririo.floatingplayer.util.youtube.VideoStream;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Map;

/**
 * Started service with no binding; it is also the touch listener on the root floating layout,
 * which turns drags into window moves.
 */
public class ChatHeadService extends Service implements View.OnTouchListener {
    private static final String LOG_TAG = ChatHeadService.class.getSimpleName();
    /**
     * Fractions of the smaller screen side used as the window width, chosen by the stored popup
     * size index.
     */
    private static final float RATIO_WIDTH_SMALL_FLOATING_WINDOW = 0.4f;
    private static final float RATIO_WIDTH_MEDIUM_FLOATING_WINDOW = 0.5f;
    private static final float RATIO_WIDTH_BIG_FLOATING_WINDOW = 0.7f;
    private static final float RATIO_WIDTH_MAX_FLOATING_WINDOW = 0.9f;

    /**
     * Matched against getPopupPlayerSizeSelectedIndex in onCreate; any other index leaves the
     * width at the full smaller screen side.
     */
    private static final int INDEX_SMALL_WINDOW = 0;
    private static final int INDEX_MEDIUM_WINDOW = 1;
    private static final int INDEX_BIG_WINDOW = 2;
    private static final int INDEX_MAX_WINDOW = 3;

    /**
     * Only the 1280:720 ratio is used, to derive a 16:9 video height from the window width.
     */
    private static final int ASPECT_RATIO_WIDTH = 1280;
    private static final int ASPECT_RATIO_HEIGHT = 720;

    /**
     * Initial pixel offsets of the window from the top-left corner, which the TOP|LEFT gravity
     * makes the origin.
     */
    private static final int FLOATING_WINDOW_TOP_MARGIN = 100;
    private static final int FLOATING_WINDOW_LEFT_MARGIN = 16;

    /**
     * Set in onCreate and cleared in onDestroy, so callers can check for a live service without
     * binding.
     */
    private static boolean isRunning = false;

    public static boolean isIsRunning() {
        return isRunning;
    }

    /**
     * Sends no state extra, so onStartCommand passes null and readFromPlayingQueue falls back to
     * the active feed id in preferences.
     */
    public static void startService(Context context) {
        Intent intent = new Intent(context, ChatHeadService.class);
        context.startService(intent);
    }

    /**
     * The state travels as a parcelable extra under the activity's key and is read back in
     * onStartCommand.
     */
    public static void startService(Context context, VideoPlayerState videoPlayerState) {
        Intent intent = new Intent(context, ChatHeadService.class);
        intent.putExtra(VideoPlayerActivity.ARG_VIDEO_PLAYER_STATE, videoPlayerState);
        context.startService(intent);
    }

    /**
     * Holds the latest stream lookup; it is replaced on each new load and cancelled in onDestroy.
     */
    private YoutubeMediaTask task;

    private PlaybackExoPlayerView floatingExoPlayerView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams floatingParams;
    private View rootFloatingLayout;

    private ToggleButton floatingToggleVolume;
    private TextView floatingPlayerTitleTextView;
    private ProgressBar floatingPlayerProgressBar;

    private AppGeneralSettings appGeneralSettings;

    private SimpleExoPlayer player;
    private VideoPlayerState videoPlayerState;

    private FeedDb feedDb;

    /**
     * Window position and raw touch point captured on ACTION_DOWN; ACTION_MOVE adds the finger's
     * travel to them.
     */
    private int initialX, initialY;
    private float initialTouchX, initialTouchY;

    /**
     * Only registered on the path where the window is added; onDestroy's unregister is wrapped so
     * the unregistered case is swallowed.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Touches the player only when it exists and the flag actually changes, so it does nothing
     * once onDestroy has nulled the player.
     */
    private void setPlayWhenReady(boolean playWhenReady) {
        if (player != null && player.getPlayWhenReady() != playWhenReady)
            player.setPlayWhenReady(playWhenReady);
    }

    /**
     * A passed state is used only if it names a different, valid video and carries a non-empty
     * stream map; it is then played directly from its saved seek point. Otherwise the active feed
     * id from preferences decides the outcome: -1 stops the service, the id already loaded just
     * reveals the view, and any other id starts an asynchronous load from FeedDb.
     */
    private void readFromPlayingQueue(VideoPlayerState newVideoState) {
        showProgressView();
        if (newVideoState != null &&
                newVideoState.getVideoId() != videoPlayerState.getVideoId() &&
                newVideoState.getVideoId() != -1 &&
                newVideoState.getVideoStreamMap() != null &&
                newVideoState.getVideoStreamMap().size() > 0) {
            showProgressView();
            videoPlayerState = newVideoState;
            setTitleText(videoPlayerState.getTitle());

            // The chosen stream's id is written back as the stored playback quality, so later
            // selections start from it.
            VideoStream videoStream = PlayBackHelper.getSelectedMediaStream(videoPlayerState.getVideoStreamMap(), appGeneralSettings.getPlaybackQuality());
            appGeneralSettings.setPlaybackQuality(videoStream.getId());

            new AppPreference(getApplicationContext()).setGeneralSettings(appGeneralSettings).apply();

            prepareMedia(Uri.parse(videoStream.getUrl()));
            // Seeking right after prepare resumes at the position saved in the incoming state.
            player.seekTo(videoPlayerState.getSeekPoint());
        } else {
            long currentVideoFeedId = new AppPreference(getApplicationContext()).getActiveFeedId();
            if (currentVideoFeedId == -1) {
                stopSelf();
            } else {
                // The same video is already prepared, so only the view is shown again and the
                // volume code below is skipped.
                if (videoPlayerState.getVideoId() == currentVideoFeedId) {
                    hideProgressView();
                    floatingExoPlayerView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    // Pausing and hiding keep the old video from showing while the new one loads;
                    // STATE_READY later makes the view visible again.
                    setPlayWhenReady(false);
                    floatingExoPlayerView.setVisibility(View.INVISIBLE);

                    // The id is set before the asynchronous load, so a repeat start with the same
                    // active id takes the reveal branch.
                    videoPlayerState.setVideoId(currentVideoFeedId);
                    feedDb.getVideoFeedItem(currentVideoFeedId, new FeedDb.CallbackLoadData<FeedItem>() {
                        @Override
                        public void onSuccess(FeedItem feedItem) {
                            loadFeedItem(feedItem);
                        }

                        @Override
                        public void onDataNotAvailable() {
                            Toast.makeText(getApplicationContext(), getString(R.string.toast_item_not_found), Toast.LENGTH_SHORT).show();
                            videoPlayerState.setVideoId(-1);
                            stopSelf();
                        }
                    });
                }
            }
        }

        // Applies the state's volume, or the mute constant when muted, and syncs the toggle, on
        // both the direct-play and the feed-load paths.
        if (videoPlayerState.isMuteVolume())
            player.setVolume(VideoPlayerState.VALUE_MUTE_VOLUME);
        else
            player.setVolume(videoPlayerState.getVolume());

        floatingToggleVolume.setChecked(videoPlayerState.isMuteVolume());
    }

    /**
     * Copies title and YouTube id into the state and starts the stream lookup; playback only
     * begins in onPostExecute.
     */
    private void loadFeedItem(FeedItem feedItem) {
        videoPlayerState.setTitle(feedItem.getSnippet().getTitle());
        videoPlayerState.setYoutubeId(feedItem.getYoutubeId());

        setTitleText(feedItem.getSnippet().getTitle());

        task = new YoutubeMediaTask();
        task.execute(feedItem.getYoutubeId());
    }

    /**
     * Builds the overlay window before any start command arrives; setupPlayer runs only when the
     * Wi-Fi check passes.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;

        videoPlayerState = new VideoPlayerState();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        appGeneralSettings = new AppPreference(getApplicationContext()).getGeneralSettings();
        feedDb = FeedDbSource.getInstance(getApplicationContext());

        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int screenWidth = size.x;
        int screenHeight = size.y;

        int viewMinWidth = 0;

        // Basing the size on the smaller side keeps the window within the screen in both
        // orientations.
        if (screenHeight > screenWidth) {
            viewMinWidth = screenWidth;
        } else {
            viewMinWidth = screenHeight;
        }

        // TYPE_PHONE draws above other apps, and FLAG_NOT_FOCUSABLE leaves key input to the app
        // underneath.
        floatingParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        floatingParams.gravity = Gravity.TOP | Gravity.LEFT;
        floatingParams.x = FLOATING_WINDOW_LEFT_MARGIN;
        floatingParams.y = FLOATING_WINDOW_TOP_MARGIN;

        rootFloatingLayout = View.inflate(this, R.layout.view_floating_window, null);

        floatingPlayerTitleTextView = (TextView) rootFloatingLayout.findViewById(R.id.floatingPlayerTitleTextView);
        floatingExoPlayerView = (PlaybackExoPlayerView) rootFloatingLayout.findViewById(R.id.videoPlayer);

        floatingToggleVolume = (ToggleButton) rootFloatingLayout.findViewById(R.id.floatingToggleVolume);

        View floatingExpandButton = rootFloatingLayout.findViewById(R.id.floatingExpandButton);

        RelativeLayout floatingPlayerContainer = (RelativeLayout) rootFloatingLayout.findViewById(R.id.floatingPlayerContainer);

        FrameLayout floatingPlayerFrameLayout = (FrameLayout) rootFloatingLayout.findViewById(R.id.floatingPlayerFrameLayout);

        floatingPlayerProgressBar = (ProgressBar) rootFloatingLayout.findViewById(R.id.progressBar1);

        View floatingPlayerTitleBarBgView = rootFloatingLayout.findViewById(R.id.floatingPlayerTitleBarBgView);

        FrameLayout.LayoutParams floatingLayoutParams;

        floatingLayoutParams = (FrameLayout.LayoutParams) floatingPlayerContainer.getLayoutParams();

        RelativeLayout.LayoutParams floatingFrameLayoutParams = (RelativeLayout.LayoutParams) floatingPlayerFrameLayout.getLayoutParams();

        // The compound assignment multiplies by the float ratio and truncates back to int; for a
        // 1080x1920 screen at the medium index, 1080 becomes 540.
        switch (appGeneralSettings.getPopupPlayerSizeSelectedIndex()) {
            case INDEX_SMALL_WINDOW:
                viewMinWidth *= RATIO_WIDTH_SMALL_FLOATING_WINDOW;
                break;
            case INDEX_MEDIUM_WINDOW:
                viewMinWidth *= RATIO_WIDTH_MEDIUM_FLOATING_WINDOW;
                break;
            case INDEX_BIG_WINDOW:
                viewMinWidth *= RATIO_WIDTH_BIG_FLOATING_WINDOW;
                break;
            case INDEX_MAX_WINDOW:
                viewMinWidth *= RATIO_WIDTH_MAX_FLOATING_WINDOW;
                break;
        }

        floatingLayoutParams.width = viewMinWidth;

        // Height follows 16:9 from the width: 540/1280 = 0.421875, and 720*0.421875 = 303.75,
        // truncated to 303.
        float ratio = (float) viewMinWidth / (float) ASPECT_RATIO_WIDTH;
        floatingFrameLayoutParams.height = (int) (ASPECT_RATIO_HEIGHT * ratio);
        floatingPlayerFrameLayout.setLayoutParams(floatingFrameLayoutParams);
        floatingPlayerContainer.setLayoutParams(floatingLayoutParams);

        rootFloatingLayout.setOnTouchListener(this);

        View floatingCloseButton = rootFloatingLayout.findViewById(R.id.floatingPlayerCloseButton);
        floatingCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });

        // On mute, the current player volume is saved so unmuting can restore it. If the saved
        // volume is itself the mute value, unmuting uses full volume so the player does not stay
        // silent.
        floatingToggleVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlayerState.setMuteVolume(floatingToggleVolume.isChecked());
                if (videoPlayerState.isMuteVolume()) {
                    videoPlayerState.setVolume(player.getVolume());
                    player.setVolume(VideoPlayerState.VALUE_MUTE_VOLUME);
                } else {
                    if (videoPlayerState.getVolume() == VideoPlayerState.VALUE_MUTE_VOLUME)
                        videoPlayerState.setVolume(VideoPlayerState.VALUE_FULL_VOLUME);

                    player.setVolume(videoPlayerState.getVolume());
                }
            }
        });

        // Hands playback to the full-screen activity. It stops and detaches the player, removes
        // the window, records the volume and position into the state, starts the activity with
        // that state, and stops the service.
        floatingExpandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.stop();
                floatingExoPlayerView.setPlayer(null);

                // onDestroy removes the same view again; that second removal throws and is
                // swallowed there.
                try {
                    windowManager.removeView(rootFloatingLayout);
                } catch (Exception e) {
                    //ignore
                }

                videoPlayerState.setVolume(player.getVolume());
                videoPlayerState.setSeekPoint(player.getCurrentPosition());

                try {
                    startActivity(VideoPlayerActivity.getNewActivityIntent(ChatHeadService.this, videoPlayerState));
                } catch (Exception e) {
                    //ignore
                }

                stopSelf();
            }
        });

        // The title bar takes the accent color of the theme named by the dark-theme setting.
        floatingPlayerTitleBarBgView.setBackgroundColor(Config.accentColor(this, appGeneralSettings.isDarkTheme() ? getString(R.string.theme_dark) : getString(R.string.theme_light)));

        // Without Wi-Fi the layout is dropped before being added and setupPlayer is skipped, so
        // the player stays null; onDestroy's removeView of null falls into its catch.
        if (appGeneralSettings.isWifiOnlyPlay() && !isWifiAvailable()) {
            Toast.makeText(getApplicationContext(), R.string.toast_msg_connect_to_wifi, Toast.LENGTH_SHORT).show();
            rootFloatingLayout = null;
            stopSelf();
        } else {
            try {
                ATE.themeView(getApplicationContext(), floatingPlayerProgressBar, appGeneralSettings.isDarkTheme() ? getString(R.string.theme_dark) : getString(R.string.theme_light));
            } catch (Exception e) {
                //ignore
            }

            try {
                windowManager.addView(rootFloatingLayout, floatingParams);
            } catch (Exception e) {
                // Without its window the player could be neither seen nor closed, so the service
                // stops.
                stopSelf();
            }

            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Screen off pauses the floating player, as the full-screen player does.
            mReceiver = new ScreenReceiver() {
                @Override
                protected void onScreenOff() {
                    setPlayWhenReady(false);
                }
            };
            registerReceiver(mReceiver, filter);

            // Runs after the window is added and the receiver is registered; readFromPlayingQueue
            // depends on the player it creates.
            setupPlayer();
        }
    }

    /**
     * Each startService call lands here. Wi-Fi is checked again because the network can change
     * after creation. A null intent takes the same fallback path as a start with no state.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (appGeneralSettings.isWifiOnlyPlay() && !isWifiAvailable()) {
            Toast.makeText(getApplicationContext(), R.string.toast_connect_to_wifi_to_play_videos, Toast.LENGTH_SHORT).show();
            stopSelf();
        } else if (intent != null) {
            VideoPlayerState newVideoState = intent.getParcelableExtra(VideoPlayerActivity.ARG_VIDEO_PLAYER_STATE);
            readFromPlayingQueue(newVideoState);
        } else {
            readFromPlayingQueue(null);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The player is released and nulled first, so a lookup that finishes later returns early in
     * onPostExecute; the pending task is cancelled after that.
     */
    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }

        try {
            windowManager.removeView(rootFloatingLayout);
        } catch (Exception e) {
            //ignore
        }

        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            //ignore
        }

        if (task != null)
            task.cancel(true);

        isRunning = false;

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * True only when an active network exists, is connected and is of Wi-Fi type; no active
     * network gives false.
     */
    private boolean isWifiAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Builds one player with an adaptive track selector fed by a bandwidth meter and the default
     * load control, then attaches it to the floating view.
     */
    private void setupPlayer() {
        // 1. Create a default TrackSelector
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // 2. Create a default LoadControl
        LoadControl loadControl = new DefaultLoadControl();

        // 3. Create the player
        player =
                ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector, loadControl);

        // Added once, when the player is made, so each media that prepareMedia loads reports to
        // this one listener.
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, final int playbackState) {
                // Settings are reread here to pick up changes made during playback. With autoplay
                // on, FeedDb supplies the item after the active one and the state is reset for it
                // from position 0. Without autoplay, or with no next item, the service stops.
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    final AppPreference appPreference = new AppPreference(getApplicationContext());
                    appGeneralSettings = appPreference.getGeneralSettings();
                    if (appGeneralSettings.isAutoPlay()) {
                        feedDb.getNextVideoFeedItem(appPreference.getActiveFeedId(), new FeedDb.CallbackLoadData<FeedItem>() {
                            @Override
                            public void onSuccess(FeedItem feedItem) {
                                // The new item becomes the active feed id, so a later start with
                                // no state matches it and only reveals the view.
                                appPreference.setActiveFeedId(feedItem.getLocalId()).apply();
                                videoPlayerState.setVideoId(feedItem.getLocalId());
                                videoPlayerState.setTitle(feedItem.getSnippet().getTitle());
                                videoPlayerState.setYoutubeId(feedItem.getYoutubeId());
                                videoPlayerState.setSeekPoint(0);
                                setTitleText(feedItem.getSnippet().getTitle());

                                task = new YoutubeMediaTask();
                                task.execute(feedItem.getYoutubeId());
                            }

                            @Override
                            public void onDataNotAvailable() {
                                videoPlayerState.setVideoId(-1);
                                stopSelf();
                            }
                        });
                    } else
                        stopSelf();
                } else if (playbackState == ExoPlayer.STATE_READY) {
                    // Ready playback hides the spinner and shows the view that a feed load had
                    // hidden.
                    hideProgressView();
                    floatingExoPlayerView.setVisibility(View.VISIBLE);
                } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                    showProgressView();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Clears the stored quality to INVALID_PLAYBACK_QUALITY and saves it, so the next
                // stream selection does not start from the quality that just failed.
                new AppPreference(getApplicationContext()).setGeneralSettings(appGeneralSettings.setPlaybackQuality(AppGeneralSettings.INVALID_PLAYBACK_QUALITY)).apply();
                Toast.makeText(ChatHeadService.this, getString(R.string.toast_failed_to_load_video), Toast.LENGTH_SHORT).show();
                stopSelf();
            }

            @Override
            public void onPositionDiscontinuity() {

            }
        });

        floatingExoPlayerView.setPlayer(player);
    }

    /**
     * Plays the URI as a single progressive source through a data source carrying an app-named
     * user agent; no event handler is passed, so load failures reach the player's listener through
     * onPlayerError.
     */
    private void prepareMedia(Uri uri) {
        // Measures bandwidth during playback. Can be null if not required.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter);
        // Produces Extractor instances for parsing the media data.
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // This is the MediaSource representing the media to be played.
        MediaSource videoSource = new ExtractorMediaSource(uri,
                dataSourceFactory, extractorsFactory, null, null);
        // Prepare the player with the source.
        player.prepare(videoSource);
        // Starts playback as soon as the source is prepared; a screen-off event or a feed load can
        // pause it again.
        setPlayWhenReady(true);
    }

    /**
     * Null or empty titles clear the text instead of leaving the previous video's title.
     */
    private void setTitleText(String title) {
        if (!TextUtils.isEmpty(title))
            floatingPlayerTitleTextView.setText(title);
        else
            floatingPlayerTitleTextView.setText("");
    }

    /**
     * Uses raw screen coordinates, so the deltas are not affected by the window moving under the
     * finger. For example, a window at (16,100) with a press at (200,300) moved to (250,280) lands
     * at (66,80). Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialX = floatingParams.x;
                initialY = floatingParams.y;
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                floatingParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                floatingParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                windowManager.updateViewLayout(rootFloatingLayout, floatingParams);
                break;
        }
        return false;
    }

    /**
     * The spinner shows during buffering and loading; hideProgressView uses GONE, so it takes no
     * layout space.
     */
    private void showProgressView() {
        floatingPlayerProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressView() {
        floatingPlayerProgressBar.setVisibility(View.GONE);
    }

    /**
     * Resolves a YouTube id into a map of stream id to VideoStream off the main thread; any
     * exception during the lookup yields a null map.
     */
    private class YoutubeMediaTask extends AsyncTask<String, Void, Map<Integer, VideoStream>> {
        @Override
        protected Map<Integer, VideoStream>
        doInBackground(String... params) {
            PlayBackHelper playBackHelper = new PlayBackHelper();
            Map<Integer, VideoStream> mediaUrlList = null;
            try {
                String id = params[0];
                playBackHelper.findMedia(id);
                mediaUrlList = playBackHelper.getMediaUrlList();
            } catch (Exception e) {
                //ignore
            }
            return mediaUrlList;
        }

        @Override
        protected void onPostExecute(Map<Integer, VideoStream> result) {
            // A null player means onDestroy already ran, so the result is dropped.
            if (player == null)
                return;

            // A null map covers both lookup failures and exceptions; the state id is set to -1
            // before the service stops.
            if (result == null) {
                Toast.makeText(getApplicationContext(), R.string.toast_msg_network_error, Toast.LENGTH_SHORT).show();
                videoPlayerState.setVideoId(-1);
                stopSelf();
            } else {
                // The map is stored in the state so the expand button can pass it on to the
                // full-screen activity.
                videoPlayerState.setVideoStreamMap(result);

                // Same selection as the direct-play path: pick by stored quality, save the chosen
                // id, then prepare without seeking, so playback starts at the beginning.
                VideoStream videoStream = PlayBackHelper.getSelectedMediaStream(videoPlayerState.getVideoStreamMap(), appGeneralSettings.getPlaybackQuality());
                appGeneralSettings.setPlaybackQuality(videoStream.getId());

                new AppPreference(getApplicationContext()).setGeneralSettings(appGeneralSettings).apply();
                prepareMedia(Uri.parse(videoStream.getUrl()));
            }
        }
    }
}
