// Stand-in for ExoPlayer (r2.1.x shape)'s Timeline, written from the project's callers (not the library's code).
package com.google.android.exoplayer2;

/**
 * The structure of the media, as passed to ExoPlayer.EventListener; the stand-in never passes
 * one.
 */
public abstract class Timeline {
}
