/*
 * Describes one row of an account list: a type code plus either a playlist or a feed item, with
 * setters that return this so a row can be built in one chained expression.
 */
package com.pelririo.floatingplayer.model;

import com.pelririo.floatingplayer.model.youtube.video.FeedItem;

public class MyAccountItem {

    /**
     * The nine codes form three groups of three: content rows, section titles and empty
     * placeholders. Each group covers playlist, favorite and queue in that order.
     */
    public static final int TYPE_PLAYLIST = 1;

    public static final int TYPE_FAVORITE = 2;

    public static final int TYPE_PLAY_QUEUE = 3;

    public static final int TYPE_TITLE_PLAYLIST = 4;

    public static final int TYPE_TITLE_FAVORITE = 5;

    public static final int TYPE_TITLE_QUEUE = 6;

    public static final int TYPE_EMPTY_PLAYLIST = 7;

    public static final int TYPE_EMPTY_FAV_LIST = 8;

    public static final int TYPE_EMPTY_QUEUE = 9;

    private PlaylistItem playlistItem;

    private FeedItem feedItem;

    /**
     * Starts at 0, which matches none of the TYPE constants until setType is called.
     */
    private int type;

    private boolean showMore = false;

    public boolean isShowMore() {
        return showMore;

    }

    public MyAccountItem setShowMore(boolean showMore) {
        this.showMore = showMore;
        return this;
    }

    public int getType() {
        return type;
    }

    public MyAccountItem setType(int type) {
        this.type = type;
        return this;
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }

    public MyAccountItem setPlaylistItem(PlaylistItem playlistItem) {
        this.playlistItem = playlistItem;
        return this;
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }

    public MyAccountItem setFeedItem(FeedItem feedItem) {
        this.feedItem = feedItem;
        return this;
    }
}
