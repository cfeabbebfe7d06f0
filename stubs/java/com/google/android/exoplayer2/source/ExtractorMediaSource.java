// Stand-in for ExoPlayer (r2.1.x shape)'s ExtractorMediaSource, written from the project's callers (not the library's code).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Media at a URI, loaded through data sources of the given factory. The handler and event
 * listener may be null; the stand-in reports nothing to them.
 */
public final class ExtractorMediaSource implements MediaSource {

    /**
     * Listener for load errors. The stand-in never calls it: load errors reach the player's
     * listeners.
     */
    public interface EventListener {
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                ExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * Stand-in accessor, read by SimpleExoPlayer.
     */
    public Uri getUri() {
        return uri;
    }

    /**
     * Stand-in accessor, read by SimpleExoPlayer.
     */
    public DataSource.Factory getDataSourceFactory() {
        return dataSourceFactory;
    }
}
