// Stand-in for ExoPlayer (r2.1.x shape)'s ExtractorsFactory, written from the project's callers (not the library's code).
package com.google.android.exoplayer2.extractor;

/**
 * Makes extractors for media formats; the stand-in parses nothing.
 */
public interface ExtractorsFactory {
}
