// Stand-in for ExoPlayer (r2.1.x shape)'s LoadControl, written from the project's callers (not the library's code).
package com.google.android.exoplayer2;

/**
 * Controls buffering; the stand-in player loads the whole media at once.
 */
public interface LoadControl {
}
