/*
 * Creates the app's local SQLite database with five tables named by FeedDbContract. A static
 * initializer assembles each CREATE TABLE statement once from small type fragments, and
 * SQLiteOpenHelper calls onCreate when it opens a database that has no tables yet. Every table
 * gets an autoincrementing _id. None declares a foreign key, so links such as a playlist's entries
 * exist only as plain integer columns.
 */
package com.pelririo.floatingplayer.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FeedDbHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the database file. onCreate runs
     * only for a fresh database, so a schema change needs a higher value here.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "super_video_player.db";
    private static final String SQL_CREATE_TABLE_PLAYLIST;
    private static final String SQL_CREATE_TABLE_PLAYLIST_FEED;
    private static final String SQL_CREATE_TABLE_FAV_LIST;
    private static final String SQL_CREATE_TABLE_VIDEO_FEED;
    private static final String SQL_CREATE_TABLE_PLAY_QUEUE;

    /**
     * Each type fragment starts with a space so it can follow a column name directly, while
     * COMMA_SEP has none. This gives, for example, playlist_name TEXT,playlist_count INTEGER
     * DEFAULT 0.
     */
    private static final String TYPE_INTEGER = " INTEGER";
    private static final String TYPE_TEXT = " TEXT";
    private static final String TYPE_INTEGER_PRIMARY_KEY_AUTOINCREMENT = " INTEGER PRIMARY KEY AUTOINCREMENT";
    private static final String COMMA_SEP = ",";
    private static final String TYPE_INTEGER_DEFAULT_ZERO = " INTEGER DEFAULT 0";

    static {
        // Yields CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT,playlist_name
        // TEXT,playlist_thumb_medium TEXT,playlist_count INTEGER DEFAULT 0). The last column takes
        // no COMMA_SEP, because a comma before the closing parenthesis is a SQL syntax error.
        SQL_CREATE_TABLE_PLAYLIST = "CREATE TABLE "
                + FeedDbContract.Playlist.TABLE_NAME + " ("
                + FeedDbContract.Playlist._ID + TYPE_INTEGER_PRIMARY_KEY_AUTOINCREMENT + COMMA_SEP
                + FeedDbContract.Playlist.PLAYLIST_NAME + TYPE_TEXT + COMMA_SEP
                + FeedDbContract.Playlist.PLAYLIST_THUMB_MEDIUM + TYPE_TEXT + COMMA_SEP
                + FeedDbContract.Playlist.PLAYLIST_COUNT + TYPE_INTEGER_DEFAULT_ZERO
                + ")";

        SQL_CREATE_TABLE_PLAYLIST_FEED = "CREATE TABLE "
                + FeedDbContract.PlaylistFeed.TABLE_NAME + " ("
                + FeedDbContract.PlaylistFeed._ID + TYPE_INTEGER_PRIMARY_KEY_AUTOINCREMENT + COMMA_SEP
                + FeedDbContract.PlaylistFeed.PLAYLIST_FEED_PARENT_ID + TYPE_INTEGER + COMMA_SEP
                + FeedDbContract.PlaylistFeed.PLAYLIST_FEED_VIDEO_ID + TYPE_INTEGER + COMMA_SEP
                + FeedDbContract.PlaylistFeed.PLAYLIST_FEED_SORT_ID + TYPE_INTEGER_DEFAULT_ZERO
                + ")";

        SQL_CREATE_TABLE_FAV_LIST = "CREATE TABLE "
                + FeedDbContract.FavList.TABLE_NAME + " ("
                + FeedDbContract.FavList._ID + TYPE_INTEGER_PRIMARY_KEY_AUTOINCREMENT + COMMA_SEP
                + FeedDbContract.FavList.FAV_ITEM_VIDEO_ID + TYPE_INTEGER + COMMA_SEP
                + FeedDbContract.FavList.FAV_ITEM_SORT_ID + TYPE_INTEGER_DEFAULT_ZERO
                + ")";

        // View count and duration are TEXT columns here, so SQL compares them as strings, not
        // numbers.
        SQL_CREATE_TABLE_VIDEO_FEED = "CREATE TABLE "
                + FeedDbContract.VideoFeed.TABLE_NAME + " ("
                + FeedDbContract.VideoFeed._ID + TYPE_INTEGER_PRIMARY_KEY_AUTOINCREMENT + COMMA_SEP
                + FeedDbContract.VideoFeed.VIDEO_FEED_TITLE + TYPE_TEXT + COMMA_SEP
                + FeedDbContract.VideoFeed.VIDEO_FEED_DESC + TYPE_TEXT + COMMA_SEP
                + FeedDbContract.VideoFeed.VIDEO_FEED_USER_NAME + TYPE_TEXT + COMMA_SEP
                + FeedDbContract.VideoFeed.VIDEO_FEED_VIEW_COUNT + TYPE_TEXT + COMMA_SEP
                + FeedDbContract.VideoFeed.VIDEO_FEED_THUMB_MEDIUM + TYPE_TEXT + COMMA_SEP
                + FeedDbContract.VideoFeed.VIDEO_FEED_DURATION + TYPE_TEXT + COMMA_SEP
                + FeedDbContract.VideoFeed.VIDEO_FEED_VIDEO_ID + TYPE_TEXT + COMMA_SEP
                + FeedDbContract.VideoFeed.VIDEO_FEED_ETAG + TYPE_TEXT
                + ")";

        SQL_CREATE_TABLE_PLAY_QUEUE = "CREATE TABLE "
                + FeedDbContract.PlayQueue.TABLE_NAME + " ("
                + FeedDbContract.PlayQueue._ID + TYPE_INTEGER_PRIMARY_KEY_AUTOINCREMENT + COMMA_SEP
                + FeedDbContract.PlayQueue.PLAY_QUEUE_VIDEO_ID + TYPE_INTEGER + COMMA_SEP
                + FeedDbContract.PlayQueue.PLAY_QUEUE_SORT_ID + TYPE_INTEGER_DEFAULT_ZERO
                + ")";
    }

    public FeedDbHelper(Context context) {
        // A null CursorFactory makes queries use the default cursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No statement refers to another table, so their order does not matter. If one fails it
        // throws, and SQLiteOpenHelper rolls back the creation.
        db.execSQL(SQL_CREATE_TABLE_PLAYLIST);
        db.execSQL(SQL_CREATE_TABLE_PLAYLIST_FEED);
        db.execSQL(SQL_CREATE_TABLE_FAV_LIST);
        db.execSQL(SQL_CREATE_TABLE_VIDEO_FEED);
        db.execSQL(SQL_CREATE_TABLE_PLAY_QUEUE);
    }

    /**
     * Called when DATABASE_VERSION exceeds the stored version. The empty body leaves the existing
     * tables as they are, and only the stored version number is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
