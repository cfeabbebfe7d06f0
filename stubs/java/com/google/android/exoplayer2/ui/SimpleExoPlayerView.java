// Stand-in for ExoPlayer (r2.1.x shape)'s SimpleExoPlayerView: a view that renders nothing. Written
// from the project's callers (not the library's code).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The view a player shows its video in; the stand-in only holds the player.
 */
public class SimpleExoPlayerView extends FrameLayout {

    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * May be null to detach the player.
     */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }
}
