// Stand-in for ExoPlayer (r2.1.x shape)'s TrackSelector, written from the project's callers (not the library's code).
package com.google.android.exoplayer2.trackselection;

/**
 * Chooses the tracks a player plays; the stand-in chooses nothing.
 */
public abstract class TrackSelector {
}
