// Stand-in for ExoPlayer (r2.1.x shape)'s DefaultExtractorsFactory, written from the project's callers (not the library's code).
package com.google.android.exoplayer2.extractor;

/**
 * The default extractors factory; the stand-in parses nothing.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
