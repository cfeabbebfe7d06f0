// Stand-in for ExoPlayer (r2.1.x shape)'s MediaSource, written from the project's callers (not the library's code).
package com.google.android.exoplayer2.source;

/**
 * Media a player can prepare; the stand-in player takes an ExtractorMediaSource.
 */
public interface MediaSource {
}
