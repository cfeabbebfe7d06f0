// Stand-in for ExoPlayer (r2.1.x shape)'s BandwidthMeter, written from the project's callers (not the library's code).
package com.google.android.exoplayer2.upstream;

/**
 * Measures bandwidth; the stand-in measures nothing.
 */
public interface BandwidthMeter {
}
