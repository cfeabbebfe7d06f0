// Stand-in for ExoPlayer (r2.1.x shape)'s TrackSelection, written from the project's callers (not the library's code).
package com.google.android.exoplayer2.trackselection;

/**
 * A selection of tracks; the stand-in selects none.
 */
public interface TrackSelection {

    interface Factory {
    }
}
