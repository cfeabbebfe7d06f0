// Stand-in for ExoPlayer (r2.1.x shape)'s SimpleExoPlayer: a plain player that renders nothing.
// Written from the project's callers (not the library's code).
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A player that renders nothing but keeps the states, position and timing of playback.
 * <p>
 * The media's duration is one millisecond per byte of the loaded body, so a 5000-byte body
 * lasts 5 s.
 * <p>
 * prepare() takes an ExtractorMediaSource: it reports STATE_BUFFERING, loads the whole body off
 * the main thread through the source's data source factory, then reports STATE_READY, or
 * onPlayerError followed by STATE_IDLE when the load fails. A load that completes after stop(),
 * release() or a newer prepare() is ignored. While READY and playWhenReady the position advances
 * with the main looper's clock (SystemClock.uptimeMillis), and at the media's end the player
 * reports STATE_ENDED; seeking to or past the end while READY ends playback at once. A seek made
 * while buffering is kept and applied when the media is ready. stop() reports STATE_IDLE and
 * keeps the position.
 * <p>
 * Listeners are told on the main looper, in a message posted by the change (so a listener added
 * right after prepare() still hears STATE_BUFFERING), with the playWhenReady and state of that
 * change. release() drops messages not yet delivered. All methods are called on the main thread.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private float volume = 1f;

    /**
     * -1 until the media is loaded.
     */
    private long durationMs = -1;

    /**
     * The position at positionUptimeMs; while playing the position runs on from there.
     */
    private long positionMs;
    private long positionUptimeMs;

    /**
     * Raised by prepare, stop and release, so the result of an older load is ignored.
     */
    private int loadGeneration;

    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_READY) {
                setState(STATE_ENDED);
                positionMs = durationMs;
            }
        }
    };

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts over with the given ExtractorMediaSource from position 0.
     */
    public void prepare(MediaSource mediaSource) {
        ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        final int generation = ++loadGeneration;
        handler.removeCallbacks(endOfMedia);
        setState(STATE_BUFFERING);
        durationMs = -1;
        positionMs = 0;
        positionUptimeMs = SystemClock.uptimeMillis();

        final Uri uri = source.getUri();
        final DataSource dataSource = source.getDataSourceFactory().createDataSource();
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long length = dataSource.open(uri);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoaded(generation, length);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadFailed(generation, e);
                        }
                    });
                }
            }
        }, "SimpleExoPlayer-load");
        loader.setDaemon(true);
        loader.start();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        freezePosition();
        this.playWhenReady = playWhenReady;
        notifyStateChanged();
        updateEnd();
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public long getCurrentPosition() {
        if (state == STATE_READY && playWhenReady) {
            long position = positionMs + (SystemClock.uptimeMillis() - positionUptimeMs);
            return Math.min(position, durationMs);
        }
        return positionMs;
    }

    /**
     * Negative positions count as 0.
     */
    public void seekTo(long positionMs) {
        freezePosition();
        this.positionMs = Math.max(0, positionMs);
        if (state == STATE_ENDED) {
            if (this.positionMs < durationMs) {
                setState(STATE_READY);
            } else {
                this.positionMs = durationMs;
            }
        }
        updateEnd();
    }

    /**
     * Reports STATE_IDLE; the position is kept.
     */
    public void stop() {
        loadGeneration++;
        handler.removeCallbacks(endOfMedia);
        setState(STATE_IDLE);
    }

    /**
     * The player reports nothing more after this.
     */
    public void release() {
        loadGeneration++;
        freezePosition();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }

    private void onLoaded(int generation, long length) {
        if (generation != loadGeneration) {
            return;
        }
        durationMs = length;
        setState(STATE_READY);
        updateEnd();
    }

    private void onLoadFailed(int generation, IOException e) {
        if (generation != loadGeneration) {
            return;
        }
        loadGeneration++;
        final ExoPlaybackException error = new ExoPlaybackException(e);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
        setState(STATE_IDLE);
    }

    /**
     * While READY: ends playback when the position is at or past the end, otherwise schedules the
     * end if playing.
     */
    private void updateEnd() {
        handler.removeCallbacks(endOfMedia);
        if (state != STATE_READY) {
            return;
        }
        freezePosition();
        if (positionMs >= durationMs) {
            setState(STATE_ENDED);
            positionMs = durationMs;
        } else if (playWhenReady) {
            handler.postAtTime(endOfMedia, positionUptimeMs + (durationMs - positionMs));
        }
    }

    /**
     * Makes the current position the new base, before state or playWhenReady change.
     */
    private void freezePosition() {
        positionMs = getCurrentPosition();
        positionUptimeMs = SystemClock.uptimeMillis();
    }

    private void setState(int state) {
        if (this.state == state) {
            return;
        }
        freezePosition();
        this.state = state;
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        final boolean playWhenReady = this.playWhenReady;
        final int state = this.state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }
}
