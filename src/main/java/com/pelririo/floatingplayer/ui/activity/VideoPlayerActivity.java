/*
 * Plays a video full screen with ExoPlayer from a VideoPlayerState passed in the intent, and hands
 * that state to ChatHeadService when the user leaves. setupUI reads the state and settings, wires
 * the buttons, registers a screen receiver and builds the player once. readFromPlayingQueue then
 * either plays a stream map the state already holds, or loads the active feed item from FeedDb and
 * resolves its streams in YoutubeMediaTask. The player listener drives the progress bar, moves to
 * the next feed item on end when autoplay is on, and clears the saved quality on error.
 * videoPlayerState is shared mutable state: volume, seek point, id, title and stream map are
 * written here and passed on by switchToFloatingPlayer.
 */
package com.pelririo.floatingplayer.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.appthemeengine.ATE;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.data.FeedDb;
import com.pelririo.floatingplayer.data.FeedDbSource;
import com.pelririo.floatingplayer.model.AppGeneralSettings;
import com.pelririo.floatingplayer.model.VideoPlayerState;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;
import com.pelririo.floatingplayer.service.ChatHeadService;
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
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoPlayerActivity extends BaseActivity {

    /**
     * Extra key for the parcelable VideoPlayerState; both setupUI and onNewIntent read it from the
     * current intent.
     */
    public static final String ARG_VIDEO_PLAYER_STATE = "arg_video_player_state";

    private FeedDb feedDb;
    private TextView titleTextView;
    private ProgressBar progressBar;
    private SimpleExoPlayerView simpleExoPlayerView;
    private SimpleExoPlayer player;
    private ToggleButton toggleVolume;

    /**
     * Updated as playback goes on; a video id of -1 means nothing is left to play, and
     * readFromPlayingQueue finishes on it.
     */
    private VideoPlayerState videoPlayerState;
    /**
     * Loaded in setupUI and reloaded from preferences when a video ends; each change of playback
     * quality is written back through AppPreference.
     */
    private AppGeneralSettings appGeneralSettings;

    /**
     * Registered for both screen on and screen off, but it acts only on screen off, pausing
     * playback without releasing the player.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                setPlayWhenReady(false);
            }
        }
    };

    public static Intent getNewActivityIntent(Context context, VideoPlayerState videoPlayerState) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this intent be started from a context that is not an
        // activity, such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ARG_VIDEO_PLAYER_STATE, videoPlayerState);
        return intent;
    }

    /**
     * Does nothing while player is null, which holds before setupPlayer and after onDestroy
     * releases it, and skips the call when the player is already in the requested state.
     */
    private void setPlayWhenReady(boolean playWhenReady) {
        if (player != null) {
            if (player.getPlayWhenReady() != playWhenReady) {
                player.setPlayWhenReady(playWhenReady);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);

        setupToolbar();
        setupBackButton(R.drawable.ic_close);
        setupUI();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(null);
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    protected void onStop() {
        // Screen state is read with isInteractive from Lollipop on and with the older isScreenOn
        // below it.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isScreenOn = pm.isInteractive();
        } else {
            //noinspection deprecation
            isScreenOn = pm.isScreenOn();
        }
        // Leaving while the screen is on and the activity is not finishing (for example through
        // the home button) hands playback over; with the screen off it only pauses, so the video
        // neither moves nor keeps playing.
        if (!isFinishing() && isScreenOn) {
            switchToFloatingPlayer();
        }
        if (!isScreenOn) {
            setPlayWhenReady(false);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releasing and nulling the player lets setPlayWhenReady and
        // YoutubeMediaTask.onPostExecute see null and skip their work after destruction.
        if (player != null) {
            player.release();
            player = null;
        }
        // The receiver is registered only when the Wi-Fi check in setupUI passed, so unregistering
        // can throw IllegalArgumentException; it is caught here.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // switchToFloatingPlayer may already finish the activity before the default back handling
        // runs.
        switchToFloatingPlayer();
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one, so later getIntent calls see it; the existing
        // player is reused, since setupPlayer is not called again.
        setIntent(intent);
        videoPlayerState = getIntent().getParcelableExtra(ARG_VIDEO_PLAYER_STATE);

        if (appGeneralSettings.isWifiOnlyPlay() && !isWifiAvailable()) {
            Toast.makeText(getApplicationContext(),
                    R.string.toast_connect_to_wifi_to_play_videos, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            this.readFromPlayingQueue();
        }
    }

    public void finish() {
        super.finish();
        // Applies the fade transition to every finish, including those from callbacks and error
        // paths.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void setupUI() {
        videoPlayerState = getIntent().getParcelableExtra(ARG_VIDEO_PLAYER_STATE);

        View floatingPlayerButton = findViewById(R.id.fullScreenCompressButton);
        View closeButton = findViewById(R.id.fullScreenCloseButton);
        titleTextView = (TextView) findViewById(R.id.fullScreenTitleTextView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.fullScreenVideoPlayer);
        toggleVolume = (ToggleButton) findViewById(R.id.fullScreenToggleVolume);

        // Settings and the database source must be ready before readFromPlayingQueue, which reads
        // the playback quality and may query FeedDb.
        appGeneralSettings = new AppPreference(getApplicationContext()).getGeneralSettings();
        feedDb = FeedDbSource.getInstance(getApplicationContext());

        // Theme the progress bar
        try {
            // If theming fails, the progress bar keeps its default look.
            ATE.themeView(getApplicationContext(), progressBar, appGeneralSettings.isDarkTheme() ?
                    getString(R.string.theme_dark) : getString(R.string.theme_light));
        } catch (Exception e) {
            // Do nothing
        }

        // handle button click events
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToFloatingPlayer();
            }
        });

        // Muting first stores the current player volume so unmuting can restore it. Example: at
        // 0.6, mute stores 0.6 and silences; unmute sets 0.6 again. If the stored volume equals
        // the mute value, as when the state arrived muted, unmute uses full volume instead.
        toggleVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlayerState.setMuteVolume(toggleVolume.isChecked());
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

        floatingPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToFloatingPlayer();
            }
        });

        // Finishing here skips registerReceiver and setupPlayer, so player stays null on this
        // path.
        if (appGeneralSettings.isWifiOnlyPlay() && !isWifiAvailable()) {
            Toast.makeText(getApplicationContext(),
                    R.string.toast_msg_connect_to_wifi, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // register screen listener
            IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mReceiver, screenStateFilter);

            setupPlayer();
            readFromPlayingQueue();
        }
    }

    /**
     * Volume and position are read before stop so the handed-over state continues from where
     * playback was. If this activity is the task root, ExitActivity.exitApplication closes the
     * task; otherwise finish returns to the activity below.
     */
    private void switchToFloatingPlayer() {
        videoPlayerState.setVolume(player.getVolume());
        videoPlayerState.setSeekPoint(player.getCurrentPosition());
        player.stop();
        ChatHeadService.startService(this, videoPlayerState);
        if (isTaskRoot()) {
            ExitActivity.exitApplication(this);
        } else {
            finish();
        }
    }

    /**
     * Installs a fresh click listener after each media load, so the list is built from the stream
     * map current at click time.
     */
    private void setupVideoQualitySelectorDialog() {
        findViewById(R.id.settings_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // List resolutions
                final List<VideoStream> sortedList =
                        PlayBackHelper.getSortedStreamList(videoPlayerState.getVideoStreamMap());

                List<String> qualityList = new ArrayList<>();
                // Stays -1 when no stream id matches the saved quality, and then no item is
                // preselected. Example: sorted ids [18, 22] with saved quality 22 preselects index
                // 1.
                int selectedIndex = -1;
                int selectedQuality = appGeneralSettings.getPlaybackQuality();
                int index = 0;

                for (VideoStream videoStream : sortedList) {
                    qualityList.add(videoStream.getResolution());
                    if (videoStream.getId() == selectedQuality)
                        selectedIndex = index;
                    index++;
                }

                new MaterialDialog.Builder(VideoPlayerActivity.this)
                        .title(R.string.title_video_quality_dialog)
                        .items(qualityList)
                        .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Change playback quality & update
                                VideoStream videoStream = sortedList.get(which);
                                appGeneralSettings.setPlaybackQuality(videoStream.getId());
                                new AppPreference(getApplicationContext())
                                        .setGeneralSettings(appGeneralSettings).apply();

                                // The position is taken before prepareMedia replaces the media
                                // source, then restored so the new quality resumes at the same
                                // point.
                                long seekPoint = player.getCurrentPosition();
                                showProgressView();
                                prepareMedia(Uri.parse(videoStream.getUrl()));
                                player.seekTo(seekPoint);
                                return true;
                            }
                        })
                        .positiveText(R.string.dialog_button_ok)
                        .negativeText(R.string.dialog_button_cancel)
                        .show();
            }
        });
    }

    /**
     * Applies the stored volume and mute toggle first, then takes one of three paths: play the
     * existing stream map, finish when the id is -1, or fetch the active feed item from the
     * database.
     */
    private void readFromPlayingQueue() {
        showProgressView();

        // Set volume
        if (videoPlayerState.isMuteVolume()) {
            player.setVolume(VideoPlayerState.VALUE_MUTE_VOLUME);
        } else {
            player.setVolume(videoPlayerState.getVolume());
        }
        toggleVolume.setChecked(videoPlayerState.isMuteVolume());

        // A state with a video id and a non-empty stream map can play at once, without any network
        // lookup.
        if (videoPlayerState.getVideoId() != -1
                && videoPlayerState.getVideoStreamMap() != null
                && videoPlayerState.getVideoStreamMap().size() > 0) {
            setTitleText(videoPlayerState.getTitle());

            // Load media
            VideoStream videoStream = PlayBackHelper.getSelectedMediaStream(
                    videoPlayerState.getVideoStreamMap(), appGeneralSettings.getPlaybackQuality());

            // Update to preference
            appGeneralSettings.setPlaybackQuality(videoStream.getId());
            new AppPreference(getApplicationContext()).setGeneralSettings(appGeneralSettings).apply();

            prepareMedia(Uri.parse(videoStream.getUrl()));
            // Resumes at the seek point carried in the state, for example one set by the floating
            // player.
            player.seekTo(videoPlayerState.getSeekPoint());
            setupVideoQualitySelectorDialog();

        } else if (videoPlayerState.getVideoId() == -1) {
            finish();

        } else {
            // The id is replaced by the active feed id from preferences before the lookup; when
            // nothing is found, the id is set to -1 so the state marks that nothing is playing.
            videoPlayerState.setVideoId(new AppPreference(getApplicationContext()).getActiveFeedId());
            feedDb.getVideoFeedItem(videoPlayerState.getVideoId(), new FeedDb.CallbackLoadData<FeedItem>() {
                @Override
                public void onSuccess(FeedItem feedItem) {
                    loadFeedItem(feedItem);
                }

                @Override
                public void onDataNotAvailable() {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.toast_item_not_found), Toast.LENGTH_SHORT).show();
                    videoPlayerState.setVideoId(-1);
                    finish();
                }
            });
        }
    }

    /**
     * Title and YouTube id are stored in the state so they travel with it to ChatHeadService; the
     * stream map is then resolved off the main thread.
     */
    private void loadFeedItem(FeedItem feedItem) {
        videoPlayerState.setTitle(feedItem.getSnippet().getTitle());
        videoPlayerState.setYoutubeId(feedItem.getYoutubeId());
        setTitleText(feedItem.getSnippet().getTitle());

        new YoutubeMediaTask().execute(feedItem.getYoutubeId());
    }

    /**
     * True only when an active network exists, is connected and is of Wi-Fi type; no active
     * network gives false.
     */
    private boolean isWifiAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Builds one player per activity instance, with adaptive video track selection driven by a
     * bandwidth meter, and attaches it to the player view.
     */
    private void setupPlayer() {
        // Set bandwidth meter
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();

        // Create the player
        player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(),
                trackSelector, loadControl);

        // Handle states. Added once, when the player is made, so each media that prepareMedia
        // loads reports to this one listener.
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
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Settings are reloaded from preferences, so the autoplay setting is read fresh
                // each time a video ends.
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    final AppPreference appPreference = new AppPreference(getApplicationContext());
                    appGeneralSettings = appPreference.getGeneralSettings();

                    if (appGeneralSettings.isAutoPlay()) {
                        // The next item is looked up relative to the active feed id; on success
                        // that id is advanced and the seek point reset to 0, so the next video
                        // starts from the beginning.
                        feedDb.getNextVideoFeedItem(appPreference.getActiveFeedId(),
                                new FeedDb.CallbackLoadData<FeedItem>() {
                                    @Override
                                    public void onSuccess(FeedItem feedItem) {
                                        appPreference.setActiveFeedId(feedItem.getLocalId()).apply();
                                        videoPlayerState.setVideoId(feedItem.getLocalId());
                                        videoPlayerState.setTitle(feedItem.getSnippet().getTitle());
                                        videoPlayerState.setYoutubeId(feedItem.getYoutubeId());
                                        videoPlayerState.setSeekPoint(0);
                                        setTitleText(feedItem.getSnippet().getTitle());

                                        new YoutubeMediaTask().execute(feedItem.getYoutubeId());
                                    }

                                    @Override
                                    public void onDataNotAvailable() {
                                        // No playNext video, finish
                                        videoPlayerState.setVideoId(-1);
                                        finish();
                                    }
                                });
                    } else {
                        // Autoplay was disabled, finish
                        finish();
                    }

                } else if (playbackState == ExoPlayer.STATE_READY) {
                    // The player view is made visible only once the first frames are ready.
                    hideProgressView();
                    simpleExoPlayerView.setVisibility(View.VISIBLE);

                } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                    showProgressView();
                }
            }

            @Override
            public void onPositionDiscontinuity() {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // The saved quality is reset to INVALID_PLAYBACK_QUALITY, so the next load lets
                // getSelectedMediaStream choose instead of reusing the stream that failed.
                appGeneralSettings.setPlaybackQuality(AppGeneralSettings.INVALID_PLAYBACK_QUALITY);
                new AppPreference(getApplicationContext())
                        .setGeneralSettings(appGeneralSettings).apply();
                Toast.makeText(VideoPlayerActivity.this,
                        getString(R.string.toast_failed_to_load_video), Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        simpleExoPlayerView.setPlayer(player);
    }

    /**
     * Creates a new bandwidth meter and data source factory on each call, with a user agent built
     * from the app name. The null handler and listener mean load errors reach only the player
     * listener. Playback then starts as soon as enough data is buffered.
     */
    private void prepareMedia(Uri uri) {
        // Set bandwidth meter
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
        setPlayWhenReady(true);
    }

    /**
     * A null or empty title clears both the action bar title and the overlay text view, so a stale
     * title from the previous video never stays on screen.
     */
    private void setTitleText(String title) {
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
            titleTextView.setText(title);
        } else {
            getSupportActionBar().setTitle("");
            titleTextView.setText("");
        }
    }

    private void showProgressView() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressView() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Resolves a YouTube id into a map from stream id to VideoStream on a background thread; any
     * exception yields a null map, which is reported as a network error.
     */
    private class YoutubeMediaTask extends AsyncTask<String, Void, Map<Integer, VideoStream>> {
        public YoutubeMediaTask() {
        }

        @Override
        protected Map<Integer, VideoStream> doInBackground(String... params) {
            PlayBackHelper playBackHelper = new PlayBackHelper();
            Map<Integer, VideoStream> mediaUrl = null;
            try {
                // Only the first parameter is used; execute is always called with a single YouTube
                // id.
                playBackHelper.findMedia(params[0]);
                mediaUrl = playBackHelper.getMediaUrlList();
            } catch (Exception e) {
                // Do nothing
            }

            return mediaUrl;
        }

        @Override
        protected void onPostExecute(Map<Integer, VideoStream> result) {
            // Prepare media if player instance is available
            if (player != null) {
                // player is null once onDestroy has run, so results that arrive after destruction
                // are dropped.
                if (result == null) {
                    Toast.makeText(getApplicationContext(),
                            R.string.toast_msg_network_error, Toast.LENGTH_SHORT).show();
                    videoPlayerState.setVideoId(-1);
                    finish();
                } else {
                    // The map is stored in the state so the quality dialog and the handover to
                    // ChatHeadService can use it.
                    videoPlayerState.setVideoStreamMap(result);

                    // Load media
                    VideoStream videoStream = PlayBackHelper.getSelectedMediaStream(
                            videoPlayerState.getVideoStreamMap(), appGeneralSettings.getPlaybackQuality());

                    // Update to preference
                    appGeneralSettings.setPlaybackQuality(videoStream.getId());
                    new AppPreference(getApplicationContext())
                            .setGeneralSettings(appGeneralSettings).apply();

                    prepareMedia(Uri.parse(videoStream.getUrl()));
                    // Unlike the direct path in readFromPlayingQueue, no seek is applied here, so
                    // a freshly resolved video starts from the player's default position.
                    setupVideoQualitySelectorDialog();
                }
            }
        }
    }
}
