// Stand-in for ExoPlayer (r2.1.x shape)'s AdaptiveVideoTrackSelection, written from the project's callers (not the library's code).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Adaptive video track selection; only its factory is used.
 */
public final class AdaptiveVideoTrackSelection {

    private AdaptiveVideoTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
