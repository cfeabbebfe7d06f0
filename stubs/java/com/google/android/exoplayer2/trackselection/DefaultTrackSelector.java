// Stand-in for ExoPlayer (r2.1.x shape)'s DefaultTrackSelector, written from the project's callers (not the library's code).
package com.google.android.exoplayer2.trackselection;

/**
 * The default track selector; the stand-in chooses nothing.
 */
public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
    }
}
