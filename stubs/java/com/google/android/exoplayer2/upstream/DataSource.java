// Stand-in for ExoPlayer (r2.1.x shape)'s DataSource, written from the project's callers (not the library's code).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * Reads media data. The stand-in reads a whole resource at once.
 */
public interface DataSource {

    /**
     * Reads the whole resource at uri and returns its length in bytes. Blocks, so it is not called
     * on the main thread.
     */
    long open(Uri uri) throws IOException;

    interface Factory {

        DataSource createDataSource();
    }
}
