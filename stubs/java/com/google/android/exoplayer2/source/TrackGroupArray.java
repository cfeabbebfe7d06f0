// Stand-in for ExoPlayer (r2.1.x shape)'s TrackGroupArray, written from the project's callers (not the library's code).
package com.google.android.exoplayer2.source;

/**
 * The track groups of a source, as passed to ExoPlayer.EventListener; the stand-in never passes
 * one.
 */
public final class TrackGroupArray {

    private TrackGroupArray() {
    }
}
