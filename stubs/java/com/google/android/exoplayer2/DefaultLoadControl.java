// Stand-in for ExoPlayer (r2.1.x shape)'s DefaultLoadControl, written from the project's callers (not the library's code).
package com.google.android.exoplayer2;

/**
 * The default load control; the stand-in controls nothing.
 */
public final class DefaultLoadControl implements LoadControl {
}
