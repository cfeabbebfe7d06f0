// Stand-in for ExoPlayer (r2.1.x shape)'s ExoPlaybackException, written from the project's callers (not the library's code).
package com.google.android.exoplayer2;

/**
 * A playback failure, reported through ExoPlayer.EventListener.onPlayerError.
 */
public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
