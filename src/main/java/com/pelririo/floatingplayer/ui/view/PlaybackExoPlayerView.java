package com.pelririo.floatingplayer.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

/**
 * The video view of the floating window, inflated from its layout. ChatHeadService attaches and
 * detaches the player and sets the frame size.
 */
public class PlaybackExoPlayerView extends SimpleExoPlayerView {

    public PlaybackExoPlayerView(Context context) {
        super(context);
    }

    public PlaybackExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaybackExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
