// Stand-in for ExoPlayer (r2.1.x shape)'s TrackSelectionArray, written from the project's callers (not the library's code).
package com.google.android.exoplayer2.trackselection;

/**
 * The selected tracks, as passed to ExoPlayer.EventListener; the stand-in never passes one.
 */
public final class TrackSelectionArray {

    private TrackSelectionArray() {
    }
}
