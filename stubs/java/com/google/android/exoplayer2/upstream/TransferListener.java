// Stand-in for ExoPlayer (r2.1.x shape)'s TransferListener, written from the project's callers (not the library's code).
package com.google.android.exoplayer2.upstream;

/**
 * Observes transfers from a source of type S; the stand-in reports none.
 */
public interface TransferListener<S> {
}
