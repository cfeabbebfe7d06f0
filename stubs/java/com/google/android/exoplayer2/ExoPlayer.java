// Stand-in for ExoPlayer (r2.1.x shape)'s ExoPlayer, written from the project's callers (not the library's code).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * A media player: its playback states and its listener.
 */
public interface ExoPlayer {

    /**
     * Nothing is prepared, or playback was stopped or failed.
     */
    int STATE_IDLE = 1;
    /**
     * The media is loading.
     */
    int STATE_BUFFERING = 2;
    /**
     * The media can play from the current position.
     */
    int STATE_READY = 3;
    /**
     * Playback reached the end of the media.
     */
    int STATE_ENDED = 4;

    /**
     * Told of the player's events, on the main thread.
     */
    interface EventListener {

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPositionDiscontinuity();

        void onPlayerError(ExoPlaybackException error);
    }
}
