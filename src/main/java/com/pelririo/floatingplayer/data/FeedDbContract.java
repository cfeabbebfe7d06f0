/*
 * Holds the table and column names of the local SQLite schema as constants, so FeedDbHelper and
 * query code build their SQL from one set of strings. Each public table class pairs a TABLE_NAME
 * with its column interface and with BaseColumns, which adds the _id column every table uses as
 * its primary key.
 */
package com.pelririo.floatingplayer.data;

import android.provider.BaseColumns;

public final class FeedDbContract {

    private FeedDbContract() {
    }

    interface PlaylistColumns {
        String PLAYLIST_NAME = "playlist_name";
        String PLAYLIST_THUMB_MEDIUM = "playlist_thumb_medium";
        String PLAYLIST_COUNT = "playlist_count";
    }

    interface PlaylistFeedColumns {
        String PLAYLIST_FEED_PARENT_ID = "playlist_feed_parent_id";
        /**
         * FeedDbHelper stores this as INTEGER, while video_feed keeps its own video id column as
         * TEXT.
         */
        String PLAYLIST_FEED_VIDEO_ID = "playlist_feed_video_id";
        String PLAYLIST_FEED_SORT_ID = "playlist_feed_sort_id";
    }

    interface FavListColumns {
        String FAV_ITEM_VIDEO_ID = "fav_item_video_id";
        String FAV_ITEM_SORT_ID = "fav_item_sort_id";
    }

    interface VideoFeedColumns {
        /**
         * The stored column name is video_feed_name, not a title-like name. SQL must therefore use
         * this constant rather than a hand-typed column name.
         */
        String VIDEO_FEED_TITLE = "video_feed_name";
        String VIDEO_FEED_DESC = "video_feed_desc";
        String VIDEO_FEED_USER_NAME = "video_feed_user_name";
        String VIDEO_FEED_VIEW_COUNT = "video_feed_view_count";
        String VIDEO_FEED_THUMB_MEDIUM = "video_feed_thumb_medium";
        String VIDEO_FEED_DURATION = "video_feed_duration";
        String VIDEO_FEED_VIDEO_ID = "video_feed_video_id";
        String VIDEO_FEED_ETAG = "video_feed_etag";
    }

    interface PlayQueueColumns {
        String PLAY_QUEUE_VIDEO_ID = "play_queue_video_id";
        String PLAY_QUEUE_SORT_ID = "play_queue_sort_id";
    }

    public static class Playlist implements PlaylistColumns, BaseColumns {
        public static final String TABLE_NAME = "playlist";
    }

    public static class PlaylistFeed implements PlaylistFeedColumns, BaseColumns {
        public static final String TABLE_NAME = "playlist_feed";
    }

    public static class FavList implements FavListColumns, BaseColumns {
        public static final String TABLE_NAME = "fav_list";
    }

    public static class VideoFeed implements VideoFeedColumns, BaseColumns {
        public static final String TABLE_NAME = "video_feed";
    }

    public static class PlayQueue implements PlayQueueColumns, BaseColumns {
        public static final String TABLE_NAME = "play_queue";
    }
}
