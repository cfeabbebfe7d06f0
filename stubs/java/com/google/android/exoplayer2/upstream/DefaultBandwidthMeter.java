// Stand-in for ExoPlayer (r2.1.x shape)'s DefaultBandwidthMeter, written from the project's callers (not the library's code).
package com.google.android.exoplayer2.upstream;

/**
 * A bandwidth meter that measures nothing.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
}
