/*
 * Keeps a local SQLite library of videos, playlists, favorites and a play queue, and answers reads
 * and writes on it for the rest of the app. Every overridden FeedDb method does its database work
 * in an AsyncTask's doInBackground and reports through the supplied callback from onPostExecute.
 * Video details live once in video_feed, while playlist_feed, fav_list and play_queue store a
 * video_feed._id link plus a sort id starting at 1; reads join back to video_feed to rebuild
 * FeedItem objects. The add methods and removeFromQueue first call getVideoFeedId, which finds or
 * inserts the video row. The active video's id is kept in AppPreference, not in a table, and the
 * queue methods keep it in step with play_queue positions.
 */
package com.pelririo.floatingplayer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelririo.floatingplayer.model.MyAccountItem;
import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.playlist.Thumbnail;
import com.pelririo.floatingplayer.model.youtube.video.ContentDetails;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;
import com.pelririo.floatingplayer.model.youtube.video.Snippet;
import com.pelririo.floatingplayer.model.youtube.video.Statistics;
import com.pelririo.floatingplayer.model.youtube.video.Thumbnails;
import com.pelririo.floatingplayer.util.AppPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton obtained through getInstance; all state it holds is the preference
 * wrapper and the database helper, so two tasks started back to back share the same helper.
 */
public class FeedDbSource implements FeedDb {

    /**
     * Holds the active feed id, a video_feed._id or -1 after the queue empties; addToQueue,
     * removeFromQueue and the play-all methods read and commit it while reordering play_queue.
     */
    private final AppPreference appPreference;

    /**
     * Row cap per section in getMyAccountData; its queries fetch FEED_LIMIT + 1 rows so the extra
     * row only decides the show-more flag.
     */
    private static final int FEED_LIMIT = 4;

    /**
     * Values for addToQueue's action argument. An action outside these three inserts nothing for a
     * new video, but still reports success.
     */
    public static final int PLAY_NOW = 0x001;
    public static final int PLAY_NEXT = 0x002;
    /**
     * For a video already in the queue, PLAY_LAST has no case in addToQueue's second switch, so
     * nothing changes and the caller gets onDuplicateSongError.
     */
    public static final int PLAY_LAST = 0x003;

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static FeedDbSource INSTANCE;
    /**
     * Supplies the SQLiteDatabase handle each task opens; every task closes the handle it opened
     * before returning its result.
     */
    private final FeedDbHelper feedDbHelper;

    /**
     * Private so that callers go through getInstance and share one helper and one preference
     * wrapper.
     */
    private FeedDbSource(@NonNull Context context) {
        this.appPreference = new AppPreference(context);
        this.feedDbHelper = new FeedDbHelper(context);
    }

    /**
     * The context is only used when no instance exists yet; later calls return the cached instance
     * and ignore the context they pass.
     */
    public static FeedDbSource getInstance(@NonNull Context context) {
        if(INSTANCE == null) {
            INSTANCE = new FeedDbSource(context);
        }

        return INSTANCE;
    }

    /**
     * Reads every playlist row with no sort order, so the list follows whatever order SQLite
     * returns, and hands PlaylistItem objects to the callback.
     */
    @Override
    public void getPlayLists(final CallbackLoadData<List<PlaylistItem>> callback) {
        new AsyncTask<Void, Void, List<PlaylistItem>>() {

            @Override
            protected List<PlaylistItem> doInBackground(Void... voids) {
                List<PlaylistItem> playlistItemList = new ArrayList<>();

                SQLiteDatabase db = feedDbHelper.getReadableDatabase();
                String[] projection = new String[] { "_id", "playlist_name", "playlist_thumb_medium", "playlist_count" };

                Cursor c = db.query(
                        "playlist",
                        projection,                               // The columns to return
                        null,                                     // The columns for the WHERE clause
                        null,                                     // The values for the WHERE clause
                        null,                                     // don't group the rows
                        null,                                     // don't filter by row groups
                        null                                 // The sort order
                );

                // The cursor starts before the first row, so moveToNext both advances and ends the
                // loop after the last row.
                if(c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        // Columns are looked up by name with getColumnIndexOrThrow, so a renamed
                        // column throws instead of silently reading the wrong data.
                        PlaylistItem playlistItem = new PlaylistItem()
                                .setName(c.getString(c.getColumnIndexOrThrow("playlist_name")))
                                .setThumbMedium(c.getString(c.getColumnIndexOrThrow("playlist_thumb_medium")))
                                .setCount(c.getLong(c.getColumnIndexOrThrow("playlist_count")))
                                .setId(c.getLong(c.getColumnIndexOrThrow("_id")));

                        playlistItemList.add(playlistItem);
                    }
                }

                if(c != null) {
                    c.close();
                }

                // Closed inside the background task so the handle is not held while the callback
                // runs on the main thread.
                db.close();
                return playlistItemList;
            }

            @Override
            protected void onPostExecute(List<PlaylistItem> result) {
                if(callback != null) {
                    // doInBackground always returns a list, never null; an empty playlist table
                    // therefore ends in onDataNotAvailable rather than onSuccess with an empty
                    // list.
                    if(result.isEmpty()) {
                        callback.onDataNotAvailable();
                    } else {
                        callback.onSuccess(result);
                    }
                }
            }
        }.execute();
    }

    /**
     * Loads the videos linked to one playlist in playlist_feed_sort_id order, rebuilding each as a
     * FeedItem from the joined video_feed row.
     */
    @Override
    public void getPlaylistSubFeed(final long playlistId, final CallbackLoadData<List<FeedItem>> callback) {
        new AsyncTask<Void, Void, List<FeedItem>>() {

            @Override
            protected List<FeedItem> doInBackground(Void... voids) {
                List<FeedItem> playlistSubFeed = new ArrayList<>();

                SQLiteDatabase db = feedDbHelper.getReadableDatabase();
                // The inner join drops playlist_feed rows whose video_feed row is missing, so the
                // result can be shorter than playlist_count.
                String FETCH_PLAYLIST_FEED_QUERY = "SELECT * FROM playlist_feed a INNER JOIN video_feed b ON a.playlist_feed_video_id=b._id WHERE playlist_feed_parent_id=? ORDER BY playlist_feed_sort_id ASC";

                // The playlist id is bound as a selection argument instead of being pasted into
                // the SQL text.
                Cursor c = db.rawQuery(FETCH_PLAYLIST_FEED_QUERY, new String[]{ String.valueOf(playlistId) });

                if(c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        FeedItem feedItem = new FeedItem();
                        // SELECT * over the join returns an _id column from both tables, so the
                        // local id is read from the link column, which by the join condition
                        // equals video_feed._id.
                        feedItem.setLocalId(c.getLong(c.getColumnIndexOrThrow("playlist_feed_video_id")));
                        feedItem.setYoutubeId(c.getString(c.getColumnIndexOrThrow("video_feed_video_id")));

                        // Only the medium thumbnail URL is stored, so the rebuilt Thumbnails
                        // object carries nothing else.
                        Snippet snippet = new Snippet()
                                .withTitle(c.getString(c.getColumnIndexOrThrow("video_feed_name")))
                                .withDescription(c.getString(c.getColumnIndexOrThrow("video_feed_desc")))
                                .withChannelTitle(c.getString(c.getColumnIndexOrThrow("video_feed_user_name")))
                                .withThumbnails(new Thumbnails().setMedium(new Thumbnail().withUrl(c.getString(c.getColumnIndexOrThrow("video_feed_thumb_medium")))));

                        feedItem.setSnippet(snippet);
                        feedItem.setEtag(c.getString(c.getColumnIndexOrThrow("video_feed_etag")));
                        // Duration and view count are stored and returned as strings, in the form
                        // they had when the video row was first inserted.
                        feedItem.setContentDetails(new ContentDetails().withDuration(c.getString(c.getColumnIndexOrThrow("video_feed_duration"))));
                        feedItem.setStatistics(new Statistics().withViewCount(c.getString(c.getColumnIndexOrThrow("video_feed_view_count"))));

                        playlistSubFeed.add(feedItem);
                    }
                }

                if(c != null) {
                    c.close();
                }

                db.close();

                return playlistSubFeed;
            }

            @Override
            protected void onPostExecute(List<FeedItem> result) {
                if(callback != null) {
                    if(result.isEmpty()) {
                        // No linked rows, or a playlist id that does not exist, both end here.
                        callback.onDataNotAvailable();
                    } else {
                        callback.onSuccess(result);
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns the whole play queue in play order, that is ascending play_queue_sort_id, joined
     * with the stored video details.
     */
    @Override
    public void getPlayingQueue(final CallbackLoadData<List<FeedItem>> callback) {
        new AsyncTask<Void, Void, List<FeedItem>>() {

            @Override
            protected List<FeedItem> doInBackground(Void... voids) {
                List<FeedItem> playQueueSubFeed = new ArrayList<>();

                SQLiteDatabase db = feedDbHelper.getReadableDatabase();

                // No WHERE clause, so every queued video whose video_feed row exists is returned.
                String FETCH_PLAYQUEUE_FEED_QUERY = "SELECT * FROM play_queue a INNER JOIN video_feed b ON a.play_queue_video_id=b._id ORDER BY play_queue_sort_id ASC";

                Cursor c = db.rawQuery(FETCH_PLAYQUEUE_FEED_QUERY, new String[] {});

                if(c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        FeedItem feedItem = new FeedItem();
                        // Read from the link column for the same reason as in getPlaylistSubFeed:
                        // the joined result carries two _id columns.
                        feedItem.setLocalId(c.getLong(c.getColumnIndexOrThrow("play_queue_video_id")));
                        feedItem.setYoutubeId(c.getString(c.getColumnIndexOrThrow("video_feed_video_id")));

                        Snippet snippet = new Snippet()
                                .withTitle(c.getString(c.getColumnIndexOrThrow("video_feed_name")))
                                .withDescription(c.getString(c.getColumnIndexOrThrow("video_feed_desc")))
                                .withChannelTitle(c.getString(c.getColumnIndexOrThrow("video_feed_user_name")))
                                .withThumbnails(new Thumbnails().setMedium(new Thumbnail().withUrl(c.getString(c.getColumnIndexOrThrow("video_feed_thumb_medium")))));

                        feedItem.setSnippet(snippet);
                        feedItem.setEtag(c.getString(c.getColumnIndexOrThrow("video_feed_etag")));
                        feedItem.setContentDetails(new ContentDetails().withDuration(c.getString(c.getColumnIndexOrThrow("video_feed_duration"))));
                        feedItem.setStatistics(new Statistics().withViewCount(c.getString(c.getColumnIndexOrThrow("video_feed_view_count"))));

                        playQueueSubFeed.add(feedItem);
                    }
                }

                if(c != null) {
                    c.close();
                }
                db.close();

                return playQueueSubFeed;
            }

            @Override
            protected void onPostExecute(List<FeedItem> result) {
                if(callback != null) {
                    // An empty queue reports onDataNotAvailable.
                    if(result.isEmpty()) {
                        callback.onDataNotAvailable();
                    } else {
                        callback.onSuccess(result);
                    }
                }
            }
        }.execute();
    }

    /**
     * Looks up one stored video by its local video_feed._id; a missing id yields null and so
     * onDataNotAvailable.
     */
    @Override
    public void getVideoFeedItem(final long videoFeedId, final CallbackLoadData<FeedItem> callback) {
        new AsyncTask<Void, Void, FeedItem>() {

            @Override
            protected FeedItem doInBackground(Void... voids) {
                FeedItem feedItem = null;
                SQLiteDatabase db = feedDbHelper.getReadableDatabase();

                // These columns are exactly the ones read back below; a column added to the
                // mapping must also be added here or getColumnIndexOrThrow throws.
                String[] projection = new String[] { "_id", "video_feed_video_id", "video_feed_name", "video_feed_desc", "video_feed_user_name", "video_feed_thumb_medium", "video_feed_etag", "video_feed_duration", "video_feed_view_count" };

                String selection = "_id=?";
                String[] selectionArgs = { String.valueOf(videoFeedId) };

                Cursor c = db.query(
                        "video_feed",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null
                );

                if(c != null && c.getCount() > 0) {
                    // Only the first matching row is used.
                    if(c.moveToFirst()) {
                        feedItem = new FeedItem();
                        feedItem.setLocalId(c.getLong(c.getColumnIndexOrThrow("_id")));
                        feedItem.setYoutubeId(c.getString(c.getColumnIndexOrThrow("video_feed_video_id")));

                        Snippet snippet = new Snippet()
                                .withTitle(c.getString(c.getColumnIndexOrThrow("video_feed_name")))
                                .withDescription(c.getString(c.getColumnIndexOrThrow("video_feed_desc")))
                                .withChannelTitle(c.getString(c.getColumnIndexOrThrow("video_feed_user_name")))
                                .withThumbnails(new Thumbnails().setMedium(new Thumbnail().withUrl(c.getString(c.getColumnIndexOrThrow("video_feed_thumb_medium")))));

                        feedItem.setSnippet(snippet);
                        feedItem.setEtag(c.getString(c.getColumnIndexOrThrow("video_feed_etag")));
                        feedItem.setContentDetails(new ContentDetails().withDuration(c.getString(c.getColumnIndexOrThrow("video_feed_duration"))));
                        feedItem.setStatistics(new Statistics().withViewCount(c.getString(c.getColumnIndexOrThrow("video_feed_view_count"))));
                    }
                }

                if(c != null) {
                    c.close();
                }

                db.close();

                return feedItem;
            }

            @Override
            protected void onPostExecute(FeedItem result) {
                if(callback != null) {
                    if(result == null) {
                        callback.onDataNotAvailable();
                    } else {
                        callback.onSuccess(result);
                    }
                }
            }
        }.execute();
    }

    /**
     * Finds the video queued after the given one in three queries: the current video's queue
     * position, the queue row at that position plus one, then that video's details. The result is
     * null when the current video is not queued or is the last one.
     */
    @Override
    public void getNextVideoFeedItem(final long currentVideoFeedId, final CallbackLoadData<FeedItem> callback) {
        new AsyncTask<Void, Void, FeedItem>() {

            @Override
            protected FeedItem doInBackground(Void... voids) {
                FeedItem feedItem = null;
                SQLiteDatabase db = feedDbHelper.getReadableDatabase();

                String[] projectionActive = new String[] { "_id", "play_queue_video_id", "play_queue_sort_id" };
                String selectionActive = "play_queue_video_id=?";
                String[] selectionArgsActive = { String.valueOf(currentVideoFeedId) };

                Cursor cActive = db.query(
                        "play_queue",
                        projectionActive,
                        selectionActive,
                        selectionArgsActive,
                        null,
                        null,
                        null
                );

                // -1 stands for not queued; sort ids written by this class start at 1, so a real
                // position is always greater.
                long currentSortId = -1;
                if(cActive != null && cActive.getCount() > 0) {
                    if(cActive.moveToFirst()) {
                        currentSortId = cActive.getLong(cActive.getColumnIndexOrThrow("play_queue_sort_id"));
                    }
                }
                if(cActive != null) {
                    cActive.close();
                }

                long nextVideoFeedId = -1;
                if(currentSortId > -1) {
                    String[] projectionNext = new String[] { "_id", "play_queue_video_id", "play_queue_sort_id" };
                    String selectionNext = "play_queue_sort_id=?";
                    // Next means a sort id exactly one higher, e.g. current at 3 looks for 4, so
                    // the queue depends on sort ids having no gaps; addToQueue and removeFromQueue
                    // shift neighbouring rows for this reason.
                    String[] selectionArgsNext = { String.valueOf(currentSortId + 1) };

                    Cursor cNext = db.query(
                            "play_queue",
                            projectionNext,
                            selectionNext,
                            selectionArgsNext,
                            null,
                            null,
                            null
                    );

                    if(cNext != null && cNext.getCount() > 0) {
                        if (cNext.moveToFirst()) {
                            nextVideoFeedId = cNext.getLong(cNext.getColumnIndexOrThrow("play_queue_video_id"));
                        }
                    }
                    if(cNext != null) {
                        cNext.close();
                    }
                }

                // Skipped when no next row was found, leaving feedItem null.
                if(nextVideoFeedId > -1) {
                    String[] projection = new String[] { "_id", "video_feed_video_id", "video_feed_name", "video_feed_desc", "video_feed_user_name", "video_feed_thumb_medium", "video_feed_etag", "video_feed_duration", "video_feed_view_count" };
                    String selection = "_id=?";
                    String[] selectionArgs = { String.valueOf(nextVideoFeedId) };

                    Cursor c = db.query(
                            "video_feed",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            null
                    );

                    if (c != null && c.getCount() > 0) {
                        if (c.moveToFirst()) {
                            feedItem = new FeedItem();
                            feedItem.setLocalId(c.getLong(c.getColumnIndexOrThrow("_id")));
                            feedItem.setYoutubeId(c.getString(c.getColumnIndexOrThrow("video_feed_video_id")));

                            Snippet snippet = new Snippet()
                                    .withTitle(c.getString(c.getColumnIndexOrThrow("video_feed_name")))
                                    .withDescription(c.getString(c.getColumnIndexOrThrow("video_feed_desc")))
                                    .withChannelTitle(c.getString(c.getColumnIndexOrThrow("video_feed_user_name")))
                                    .withThumbnails(new Thumbnails().setMedium(new Thumbnail().withUrl(c.getString(c.getColumnIndexOrThrow("video_feed_thumb_medium")))));

                            feedItem.setSnippet(snippet);
                            feedItem.setEtag(c.getString(c.getColumnIndexOrThrow("video_feed_etag")));
                            feedItem.setContentDetails(new ContentDetails().withDuration(c.getString(c.getColumnIndexOrThrow("video_feed_duration"))));
                            feedItem.setStatistics(new Statistics().withViewCount(c.getString(c.getColumnIndexOrThrow("video_feed_view_count"))));
                        }
                    }

                    if (c != null) {
                        c.close();
                    }
                }

                // The database is closed once, after all three cursors, since the same handle
                // serves every query in this task.
                db.close();

                return feedItem;
            }

            @Override
            protected void onPostExecute(FeedItem result) {
                if(callback != null) {
                    if(result == null) {
                        callback.onDataNotAvailable();
                    } else {
                        callback.onSuccess(result);
                    }
                }
            }
        }.execute();
    }

    /**
     * Adds a video to an existing playlist unless it is already there: ensures the video row,
     * appends a link row at the end, then rewrites the playlist's stored count and, for its first
     * item, its thumbnail.
     */
    @Override
    public void addToPlaylist(final FeedItem feedItem, final PlaylistItem playlistItem, final CallbackAddToPlaylist callback) {
        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... voids) {
                SQLiteDatabase db = feedDbHelper.getWritableDatabase();

                // Finds or inserts the video_feed row, so the video is stored even if the playlist
                // step below adds nothing.
                long videoFeedId = getVideoFeedId(db, feedItem);

                // Counts existing links of this video in this playlist; any match means a
                // duplicate and no write happens.
                long playlistFeedCount = DatabaseUtils.queryNumEntries(db, "playlist_feed", "playlist_feed_parent_id=? and playlist_feed_video_id=?", new String[] { String.valueOf(playlistItem.getId()), String.valueOf(videoFeedId) });

                // Stays -1 for a duplicate, which onPostExecute turns into onDuplicateSongError.
                long newItemId = -1;
                if(playlistFeedCount == 0) {
                    // The new entry goes last: with 3 entries the count is 3 and the new row gets
                    // sort id 4.
                    long nextSortId = DatabaseUtils.queryNumEntries(db, "playlist_feed", "playlist_feed_parent_id=?", new String[] { String.valueOf(playlistItem.getId()) });
                    newItemId = insertIntoPlaylist(db, videoFeedId, nextSortId + 1, playlistItem.getId());

                    // Counted again after the insert so the stored playlist_count matches the
                    // table.
                    long playlistTotalFeedCount = DatabaseUtils.queryNumEntries(db, "playlist_feed", "playlist_feed_parent_id=?", new String[] { String.valueOf(playlistItem.getId()) });
                    // A count of 1 means this video is the playlist's first item, so its medium
                    // thumbnail becomes the playlist thumbnail, or an empty string if any part of
                    // the thumbnail chain is null.
                    if(playlistTotalFeedCount == 1) {
                        ContentValues values = new ContentValues();
                        values.put("playlist_count", playlistTotalFeedCount);
                        values.put("playlist_thumb_medium",
                                feedItem.getSnippet().getThumbnails() != null &&
                                        feedItem.getSnippet().getThumbnails().getMedium() != null &&
                                        feedItem.getSnippet().getThumbnails().getMedium().getUrl() != null ?
                                        feedItem.getSnippet().getThumbnails().getMedium().getUrl() : "");

                        String selection = "_id=?";
                        String[] selectionArgs = { String.valueOf(playlistItem.getId()) };

                        db.update(
                                "playlist",
                                values,
                                selection,
                                selectionArgs);
                    } else {
                        // Later additions update only the count and keep the existing playlist
                        // thumbnail.
                        ContentValues values = new ContentValues();
                        values.put("playlist_count", playlistTotalFeedCount);

                        String selection = "_id=?";
                        String[] selectionArgs = { String.valueOf(playlistItem.getId()) };

                        db.update(
                                "playlist",
                                values,
                                selection,
                                selectionArgs);
                    }
                }

                db.close();
                return newItemId;
            }

            @Override
            protected void onPostExecute(Long result) {
                if(callback != null) {
                    // The result is the row id from insert; SQLiteDatabase.insert also returns -1
                    // on an error, which is reported the same way as a duplicate.
                    if(result > -1) {
                        callback.onSuccess();
                    } else {
                        callback.onDuplicateSongError();
                    }
                }
            }
        }.execute();
    }

    /**
     * Creates a playlist with the given name holding this one video, unless a playlist of that
     * name already exists.
     */
    @Override
    public void addToNewPlaylist(final FeedItem feedItem, final String name, final CallbackAddToNewPlaylist callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                Boolean created;
                SQLiteDatabase db = feedDbHelper.getWritableDatabase();
                // Runs before the name check, so the video row is stored even when the name turns
                // out to be taken.
                long videoFeedId = getVideoFeedId(db, feedItem);

                // Names are compared with SQL equality, so names differing in case count as
                // different playlists.
                if(DatabaseUtils.queryNumEntries(db, "playlist", "playlist_name=?", new String[] { name }) > 0) {
                    db.close();
                    created = false;
                } else {
                    ContentValues values = new ContentValues();
                    values.put("playlist_name", name);
                    // Unlike addToPlaylist, this reads the thumbnail chain with no null checks, so
                    // snippet, thumbnails and medium must all be present.
                    values.put("playlist_thumb_medium", feedItem.getSnippet().getThumbnails().getMedium().getUrl());
                    // Starts at 1 because exactly one video is linked right after, at sort id 1.
                    values.put("playlist_count", 1);
                    long playlistId = db.insert("playlist", null, values);
                    // The new playlist's row id from the insert above is used as the parent of the
                    // link row.
                    insertIntoPlaylist(db, videoFeedId, 1, playlistId);
                    db.close();
                    created = true;
                }

                return created;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(callback != null) {
                    if(result) {
                        callback.onSuccess();
                    } else {
                        callback.onDuplicatePlaylistError();
                    }
                }
            }
        }.execute();
    }

    /**
     * Appends a video to the favorites list unless it is already there; duplicates report
     * onDuplicateSongError.
     */
    @Override
    public void addToFavList(final FeedItem feedItem, final CallbackAddToPlaylist callback) {
        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... voids) {
                SQLiteDatabase db = feedDbHelper.getWritableDatabase();
                long videoFeedId = getVideoFeedId(db, feedItem);
                // Favorites are keyed by the local video id, so one video can appear at most once
                // through this method.
                long favCount = DatabaseUtils.queryNumEntries(db, "fav_list", "fav_item_video_id=?", new String[] { String.valueOf(videoFeedId) });
                long newItemId = -1;
                if(favCount == 0) {
                    // The new favorite goes last: with 4 favorites it gets sort id 5.
                    long nextSortId = DatabaseUtils.queryNumEntries(db, "fav_list", null, null);

                    ContentValues values = new ContentValues();
                    values.put("fav_item_video_id", videoFeedId);
                    values.put("fav_item_sort_id", nextSortId + 1);
                    newItemId = db.insert("fav_list", null, values);
                }
                db.close();
                return newItemId;
            }

            @Override
            protected void onPostExecute(Long result) {
                if(callback != null) {
                    if(result > -1) {
                        callback.onSuccess();
                    } else {
                        callback.onDuplicateSongError();
                    }
                }
            }
        }.execute();
    }

    /**
     * Puts a video into the play queue at the place the action asks for and may change the active
     * video. A video not yet queued is inserted and the result is success; a queued video is only
     * re-made active or moved, and the result is onDuplicateSongError.
     */
    @Override
    public void addToQueue(final FeedItem feedItem, final int action, final CallbackAddToPlaylist callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                // True when the video was not already in the queue.
                boolean status = false;
                SQLiteDatabase db = feedDbHelper.getWritableDatabase();

                long videoFeedId = getVideoFeedId(db, feedItem);

                // Queue membership is checked by local video id, so the same video never gets two
                // queue rows through this method.
                long queueCount = DatabaseUtils.queryNumEntries(db, "play_queue", "play_queue_video_id=?", new String[] { String.valueOf(videoFeedId) });
                if(queueCount == 0) {
                    // Position of the active video, or -1 when there is no active id or it is no
                    // longer in the queue.
                    long sortId = getSortIdInQueue(db, appPreference.getActiveFeedId());
                    switch (action) {
                        // Inserts right after the active video and makes the new video active.
                        // Example: queue 1..5 with active at 2; rows 3, 4 and 5 become 4, 5 and 6
                        // and the new row takes 3.
                        case PLAY_NOW:
                            if(sortId > -1) {
                                // The shift must run before the insert; otherwise the new row at
                                // sortId + 1 would match the WHERE clause and be shifted too.
                                db.execSQL("UPDATE play_queue SET play_queue_sort_id = play_queue_sort_id + ? WHERE play_queue_sort_id > ?", new String[] { String.valueOf(1), String.valueOf(sortId)});
                                // The pre-increment passes the active position plus one to the
                                // insert and leaves sortId holding that value.
                                insertIntoQueue(db, videoFeedId, ++sortId);
                                appPreference.setActiveFeedId(videoFeedId).commit();
                            } else {
                                // With no active video in the queue, the video is appended after
                                // the current last entry and becomes active.
                                sortId = DatabaseUtils.queryNumEntries(db, "play_queue", null, null);
                                insertIntoQueue(db, videoFeedId, sortId + 1);
                                appPreference.setActiveFeedId(videoFeedId).commit();
                            }
                            break;

                        // Same placement as PLAY_NOW, right after the active video, but the active
                        // id stays as it was.
                        case PLAY_NEXT:
                            // Nothing was written since the earlier read, so this returns the same
                            // position.
                            sortId = getSortIdInQueue(db, appPreference.getActiveFeedId());
                            if(sortId > -1) {
                                db.execSQL("UPDATE play_queue SET play_queue_sort_id = play_queue_sort_id + ? WHERE play_queue_sort_id > ?", new String[] { String.valueOf(1), String.valueOf(sortId)});
                                insertIntoQueue(db, videoFeedId, ++sortId);
                            } else {
                                // With no active video in the queue, the appended video becomes
                                // active so playback has something to start from.
                                sortId = DatabaseUtils.queryNumEntries(db, "play_queue", null, null);
                                insertIntoQueue(db, videoFeedId, sortId + 1);
                                appPreference.setActiveFeedId(videoFeedId).commit();
                            }
                            break;

                        // Appends at count + 1, e.g. an empty queue gives sort id 1. The new video
                        // becomes active only when the current active id is not found in the
                        // queue.
                        case PLAY_LAST:
                            sortId = DatabaseUtils.queryNumEntries(db, "play_queue", null, null);
                            insertIntoQueue(db, videoFeedId, sortId + 1);
                            if (getSortIdInQueue(db, appPreference.getActiveFeedId()) == -1) {
                                appPreference.setActiveFeedId(videoFeedId).commit();
                            }
                            break;
                    }
                    // Set for any action value, including one matched by no case above, in which
                    // case nothing was inserted.
                    status = true;
                } else {
                    switch (action) {
                        // The queued video just becomes active; its position in the queue stays as
                        // it was.
                        case PLAY_NOW:
                            appPreference.setActiveFeedId(videoFeedId).commit();
                            break;

                        // Moves the already-queued video so that it sits directly after the active
                        // one.
                        case PLAY_NEXT:
                            long activeSortId = getSortIdInQueue(db, appPreference.getActiveFeedId());
                            long videoSortId = getSortIdInQueue(db, videoFeedId);

                            // Equal positions mean the video is the active one itself, since a
                            // queued video's position is never -1; re-setting the active id
                            // changes nothing in the queue.
                            if(activeSortId == videoSortId) {
                                appPreference.setActiveFeedId(videoFeedId).commit();
                            } else {
                                if(activeSortId > -1) {
                                    // Video after the active one. Example: active at 2, video at
                                    // 5; rows 3 and 4 shift to 4 and 5, then the video is set to
                                    // 3.
                                    if(activeSortId < videoSortId) {
                                        db.execSQL("UPDATE play_queue SET play_queue_sort_id = play_queue_sort_id + ? WHERE play_queue_sort_id > ? AND play_queue_sort_id < ?", new String[] { String.valueOf(1), String.valueOf(activeSortId), String.valueOf(videoSortId)});
                                        ContentValues values = new ContentValues();
                                        values.put("play_queue_sort_id", String.valueOf(activeSortId + 1));

                                        String selection = "play_queue_video_id=?";
                                        String[] selectionArgs = { String.valueOf(videoFeedId) };

                                        db.update(
                                                "play_queue",
                                                values,
                                                selection,
                                                selectionArgs);
                                    } else {
                                        // Video before the active one. Example: video at 2, active
                                        // at 5; rows 3, 4 and 5 shift down to 2, 3 and 4, so the
                                        // active video moves to 4 and the video is set to 5, right
                                        // behind it.
                                        db.execSQL("UPDATE play_queue SET play_queue_sort_id = play_queue_sort_id - ? WHERE play_queue_sort_id > ? AND play_queue_sort_id <= ?", new String[] { String.valueOf(1), String.valueOf(videoSortId), String.valueOf(activeSortId)});
                                        ContentValues values = new ContentValues();
                                        values.put("play_queue_sort_id", String.valueOf(activeSortId));

                                        String selection = "play_queue_video_id=?";
                                        String[] selectionArgs = { String.valueOf(videoFeedId) };

                                        db.update(
                                                "play_queue",
                                                values,
                                                selection,
                                                selectionArgs);
                                    }
                                } else {
                                    // With no active video in the queue, the moved video simply
                                    // becomes active and no row moves.
                                    appPreference.setActiveFeedId(videoFeedId).commit();
                                }
                            }
                            break;
                    }
                }

                // Both branches reach this close; status is still false for an already-queued
                // video, whatever the action did.
                db.close();
                return status;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(callback != null) {
                    if(result) {
                        callback.onSuccess();
                    } else {
                        callback.onDuplicateSongError();
                    }
                }
            }
        }.execute();
    }

    /**
     * Deletes a video from the queue, closes the gap in sort ids and, when the active video was
     * removed, picks a replacement; the outcome is one of four codes, each mapped to its own
     * callback.
     */
    @Override
    public void removeFromQueue(final FeedItem feedItem, final CallbackRemoveFromQueue callback) {
        new AsyncTask<Void, Void, Integer>() {

            // Local codes used only between doInBackground and onPostExecute of this task.
            private static final int REMOVED_FEED = 0x001;
            private static final int REMOVED_CURRENT_ACTIVE_FEED = 0x002;
            private static final int ERROR_NO_MATCHING_FEED = 0x003;
            private static final int EMPTY_QUEUE = 0x004;

            @Override
            protected Integer doInBackground(Void... voids) {
                SQLiteDatabase db = feedDbHelper.getWritableDatabase();

                // Stays at this value when no queue row matched, so nothing else is changed.
                int status = ERROR_NO_MATCHING_FEED;

                // Looks the video up by its video id, which also inserts a video_feed row when the
                // video was never stored.
                long videoFeedId = getVideoFeedId(db, feedItem);
                // This position is read before the delete, which removes its row; it is the point
                // above which rows are shifted down.
                long sortId = getSortIdInQueue(db, videoFeedId);

                String selection = "play_queue_video_id = ?";
                String[] selectionArgs = { String.valueOf(videoFeedId)  };
                // The active position is read before the delete, since the active row may be the
                // one that is deleted.
                long activeSortId = getSortIdInQueue(db, appPreference.getActiveFeedId());

                int deletedRowCount = db.delete("play_queue", selection, selectionArgs);

                if(deletedRowCount > 0) {
                    // Closes the gap: removing position 3 from 1..5 turns 4 and 5 into 3 and 4.
                    db.execSQL("UPDATE play_queue SET play_queue_sort_id = play_queue_sort_id - ? WHERE play_queue_sort_id > ?", new String[] { String.valueOf(1), String.valueOf(sortId)});

                    // The active id was read from preferences, so this compares local video ids,
                    // not positions.
                    if(videoFeedId == appPreference.getActiveFeedId()) {
                        status = REMOVED_CURRENT_ACTIVE_FEED;
                    } else {
                        status = REMOVED_FEED;
                    }

                    long queueSize = DatabaseUtils.queryNumEntries(db, "play_queue", null, null);

                    // An empty queue replaces either status. That skips the
                    // reselection below and clears the active id to -1.
                    if(queueSize == 0) {
                        status = EMPTY_QUEUE;
                        appPreference.setActiveFeedId(-1).commit();
                    }

                    // After the shift, the row that followed the removed active video now holds
                    // activeSortId. Example: active at 3 in a queue of 5 is removed; size is 4 and
                    // position 3 is the old fourth video, which becomes active.
                    if(status == REMOVED_CURRENT_ACTIVE_FEED) {
                        if(queueSize >= activeSortId) {
                            Cursor c = db.query(
                                    "play_queue",  // The table to query
                                    new String[] { "play_queue_video_id" },   // The columns to return
                                    "play_queue_sort_id = ?",         // The columns for the WHERE clause
                                    new String[] { String.valueOf(activeSortId) },           // The values for the WHERE clause
                                    null,                                   // don't group the rows
                                    null,                                   // don't filter by row groups
                                    null                                    // The sort order
                            );

                            if(c != null && c.getCount() > 0) {
                                c.moveToFirst();
                                appPreference.setActiveFeedId(c.getLong(c.getColumnIndexOrThrow("play_queue_video_id"))).commit();
                            }

                            if(c != null) {
                                c.close();
                            }
                        } else {
                            // The removed active video was last, so the new last entry takes over.
                            // Example: active at 5 in a queue of 5 is removed; size is 4 and
                            // position 4 becomes active.
                            if(queueSize < activeSortId) {
                                Cursor c = db.query(
                                        "play_queue",  // The table to query
                                        new String[] { "play_queue_video_id" },   // The columns to return
                                        "play_queue_sort_id = ?",         // The columns for the WHERE clause
                                        new String[] { String.valueOf(activeSortId - 1) },           // The values for the WHERE clause
                                        null,                                   // don't group the rows
                                        null,                                   // don't filter by row groups
                                        null                                    // The sort order
                                );

                                if(c != null && c.getCount() > 0) {
                                    c.moveToFirst();
                                    appPreference.setActiveFeedId(c.getLong(c.getColumnIndexOrThrow("play_queue_video_id"))).commit();
                                }

                                if(c != null) {
                                    c.close();
                                }
                            }
                        }
                    }
                }

                db.close();

                return status;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if(callback != null) {
                    // Each status maps to exactly one callback method.
                    switch (result) {
                        case REMOVED_FEED:
                            callback.onRemoveFeed();
                            break;

                        case REMOVED_CURRENT_ACTIVE_FEED:
                            callback.onRemoveActiveFeed();
                            break;

                        case ERROR_NO_MATCHING_FEED:
                            callback.onFeedNotFoundError();
                            break;

                        case EMPTY_QUEUE:
                            callback.onEmptyQueue();
                            break;
                    }
                }
            }
        }.execute();
    }

    /**
     * Builds the flat list behind the account screen in three sections, playlists, favorites and
     * queue, each a title row followed by at most FEED_LIMIT item rows or a single empty marker
     * row.
     */
    @Override
    public void getMyAccountData(final CallbackLoadData<List<MyAccountItem>> callback) {
        new AsyncTask<Void, Void, List<MyAccountItem>>() {

            @Override
            protected List<MyAccountItem> doInBackground(Void... voids) {
                SQLiteDatabase db = feedDbHelper.getWritableDatabase();

                List<MyAccountItem> myAccountItemList = new ArrayList<>();

                String[] projection = new String[] { "_id", "playlist_name", "playlist_thumb_medium", "playlist_count" };
                // Playlists are shown in creation order, assuming _id grows with each insert.
                String sortOrder = "_id ASC";
                Cursor c = db.query(
                        "playlist",  // The table to query
                        projection,             // The columns to return
                        null,              // The columns for the WHERE clause
                        null,          // The values for the WHERE clause
                        null,                   // don't group the rows
                        null,                   // don't filter by row groups
                        sortOrder               // The sort order
                );

                // The playlist query has no LIMIT, so getCount is the full total and more than
                // FEED_LIMIT playlists sets the show-more flag.
                myAccountItemList.add(new MyAccountItem().setType(MyAccountItem.TYPE_TITLE_PLAYLIST).setShowMore(c.getCount() > FEED_LIMIT));

                if(c != null && c.getCount() > 0) {
                    // moveToNext runs before the position check, so rows at positions 0 to 3 are
                    // added and the loop ends on reaching position 4. Example: 6 playlists add 4
                    // rows.
                    while (c.moveToNext() && c.getPosition() != FEED_LIMIT) {
                        PlaylistItem playlistItem = new PlaylistItem()
                                .setName(c.getString(c.getColumnIndexOrThrow("playlist_name")))
                                .setThumbMedium(c.getString(c.getColumnIndexOrThrow("playlist_thumb_medium")))
                                .setCount(c.getLong(c.getColumnIndexOrThrow("playlist_count")))
                                .setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                        myAccountItemList.add(new MyAccountItem().setType(MyAccountItem.TYPE_PLAYLIST).setPlaylistItem(playlistItem));
                    }
                } else {
                    myAccountItemList.add(new MyAccountItem().setType(MyAccountItem.TYPE_EMPTY_PLAYLIST));
                }

                c.close();

                // Fetches FEED_LIMIT + 1 rows: the fifth row is never shown, its presence alone
                // sets show-more.
                String FETCH_FAVLIST_QUERY = "SELECT * FROM fav_list a INNER JOIN video_feed b ON a.fav_item_video_id=b._id ORDER BY fav_item_sort_id ASC LIMIT "+String.valueOf(FEED_LIMIT + 1);
                c = db.rawQuery(FETCH_FAVLIST_QUERY, new String[] {});

                // With LIMIT 5, getCount is 5 exactly when there are more than four favorites.
                myAccountItemList.add(new MyAccountItem().setType(MyAccountItem.TYPE_TITLE_FAVORITE).setShowMore(c.getCount() > FEED_LIMIT));

                if(c != null && c.getCount() > 0) {
                    while (c.moveToNext() && c.getPosition() != FEED_LIMIT) {
                        FeedItem feedItem = new FeedItem();
                        // Read from the link column, since the join returns an _id from both
                        // fav_list and video_feed.
                        feedItem.setLocalId(c.getLong(c.getColumnIndexOrThrow("fav_item_video_id")));
                        feedItem.setYoutubeId(c.getString(c.getColumnIndexOrThrow("video_feed_video_id")));

                        Snippet snippet = new Snippet()
                                .withTitle(c.getString(c.getColumnIndexOrThrow("video_feed_name")))
                                .withDescription(c.getString(c.getColumnIndexOrThrow("video_feed_desc")))
                                .withChannelTitle(c.getString(c.getColumnIndexOrThrow("video_feed_user_name")))
                                .withThumbnails(new Thumbnails().setMedium(new Thumbnail().withUrl(c.getString(c.getColumnIndexOrThrow("video_feed_thumb_medium")))));

                        feedItem.setSnippet(snippet);
                        feedItem.setEtag(c.getString(c.getColumnIndexOrThrow("video_feed_etag")));
                        feedItem.setContentDetails(new ContentDetails().withDuration(c.getString(c.getColumnIndexOrThrow("video_feed_duration"))));
                        feedItem.setStatistics(new Statistics().withViewCount(c.getString(c.getColumnIndexOrThrow("video_feed_view_count"))));

                        myAccountItemList.add(new MyAccountItem().setType(MyAccountItem.TYPE_FAVORITE).setFeedItem(feedItem));
                    }
                } else {
                    myAccountItemList.add(new MyAccountItem().setType(MyAccountItem.TYPE_EMPTY_FAV_LIST));
                }

                c.close();

                // Same five-row trick as the favorites section, over the queue in play order.
                String FETCH_PLAY_QUEUE_QUERY = "SELECT * FROM play_queue a INNER JOIN video_feed b ON a.play_queue_video_id=b._id ORDER BY play_queue_sort_id ASC LIMIT "+String.valueOf(FEED_LIMIT + 1);
                c = db.rawQuery(FETCH_PLAY_QUEUE_QUERY, new String[] {});

                myAccountItemList.add(new MyAccountItem().setType(MyAccountItem.TYPE_TITLE_QUEUE).setShowMore(c.getCount() > FEED_LIMIT));

                if(c != null && c.getCount() > 0) {
                    while (c.moveToNext() && c.getPosition() != FEED_LIMIT) {
                        FeedItem feedItem = new FeedItem();
                        feedItem.setLocalId(c.getLong(c.getColumnIndexOrThrow("play_queue_video_id")));
                        feedItem.setYoutubeId(c.getString(c.getColumnIndexOrThrow("video_feed_video_id")));

                        Snippet snippet = new Snippet()
                                .withTitle(c.getString(c.getColumnIndexOrThrow("video_feed_name")))
                                .withDescription(c.getString(c.getColumnIndexOrThrow("video_feed_desc")))
                                .withChannelTitle(c.getString(c.getColumnIndexOrThrow("video_feed_user_name")))
                                .withThumbnails(new Thumbnails().setMedium(new Thumbnail().withUrl(c.getString(c.getColumnIndexOrThrow("video_feed_thumb_medium")))));

                        feedItem.setSnippet(snippet);
                        feedItem.setEtag(c.getString(c.getColumnIndexOrThrow("video_feed_etag")));
                        feedItem.setContentDetails(new ContentDetails().withDuration(c.getString(c.getColumnIndexOrThrow("video_feed_duration"))));
                        feedItem.setStatistics(new Statistics().withViewCount(c.getString(c.getColumnIndexOrThrow("video_feed_view_count"))));

                        myAccountItemList.add(new MyAccountItem().setType(MyAccountItem.TYPE_PLAY_QUEUE).setFeedItem(feedItem));
                    }
                } else {
                    myAccountItemList.add(new MyAccountItem().setType(MyAccountItem.TYPE_EMPTY_QUEUE));
                }

                c.close();
                db.close();
                return myAccountItemList;
            }

            @Override
            protected void onPostExecute(List<MyAccountItem> result) {
                if(callback != null) {
                    // doInBackground always adds three title rows and one row or more per section,
                    // so this list holds at least six entries and the empty branch is not reached
                    // by it.
                    if(result == null || result.isEmpty()) {
                        callback.onDataNotAvailable();
                    } else {
                        callback.onSuccess(result);
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns every favorite in fav_item_sort_id order, joined with the stored video details.
     */
    @Override
    public void getFavList(final CallbackLoadData<List<FeedItem>> callback) {
        new AsyncTask<Void, Void, List<FeedItem>>() {

            @Override
            protected List<FeedItem> doInBackground(Void... voids) {
                List<FeedItem> favList = new ArrayList<>();

                SQLiteDatabase db = feedDbHelper.getReadableDatabase();

                String FETCH_FAVLIST_QUERY = "SELECT * FROM fav_list a INNER JOIN video_feed b ON a.fav_item_video_id=b._id ORDER BY fav_item_sort_id ASC";

                Cursor c = db.rawQuery(FETCH_FAVLIST_QUERY, new String[] {});

                if(c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        FeedItem feedItem = new FeedItem();
                        // Link column again, because of the two _id columns in the joined result.
                        feedItem.setLocalId(c.getLong(c.getColumnIndexOrThrow("fav_item_video_id")));
                        feedItem.setYoutubeId(c.getString(c.getColumnIndexOrThrow("video_feed_video_id")));

                        Snippet snippet = new Snippet()
                                .withTitle(c.getString(c.getColumnIndexOrThrow("video_feed_name")))
                                .withDescription(c.getString(c.getColumnIndexOrThrow("video_feed_desc")))
                                .withChannelTitle(c.getString(c.getColumnIndexOrThrow("video_feed_user_name")))
                                .withThumbnails(new Thumbnails().setMedium(new Thumbnail().withUrl(c.getString(c.getColumnIndexOrThrow("video_feed_thumb_medium")))));

                        feedItem.setSnippet(snippet);
                        feedItem.setEtag(c.getString(c.getColumnIndexOrThrow("video_feed_etag")));
                        feedItem.setContentDetails(new ContentDetails().withDuration(c.getString(c.getColumnIndexOrThrow("video_feed_duration"))));
                        feedItem.setStatistics(new Statistics().withViewCount(c.getString(c.getColumnIndexOrThrow("video_feed_view_count"))));

                        favList.add(feedItem);
                    }
                }

                if(c != null) {
                    c.close();
                }
                db.close();

                return favList;
            }

            @Override
            protected void onPostExecute(List<FeedItem> result) {
                if(callback != null) {
                    if(result.isEmpty()) {
                        // An empty favorites table reports onDataNotAvailable.
                        callback.onDataNotAvailable();
                    } else {
                        callback.onSuccess(result);
                    }
                }
            }
        }.execute();
    }

    /**
     * Replaces the whole play queue with the playlist's videos in playlist order, numbered from 1,
     * and makes the first one active.
     */
    @Override
    public void addAllFromPlaylistIntoQueue(final long playlistId, final CallbackAddAllFromPlaylist callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean status = false;
                SQLiteDatabase db = feedDbHelper.getWritableDatabase();

                // The queue is emptied before the playlist is read, so an empty or unknown
                // playlist still leaves the queue empty, with the active id left as it was.
                db.delete("play_queue", null, null);

                int sortId = 1;

                String[] projection = new String[] { "playlist_feed_video_id" };
                String selection = "playlist_feed_parent_id = ?";
                String[] selectionArgs = { String.valueOf(playlistId) };
                // Ascending playlist order becomes queue order; sort ids are renumbered from 1
                // whatever the playlist's own values are.
                String sortOrder = "playlist_feed_sort_id ASC";

                Cursor c = db.query(
                        "playlist_feed",  // The table to query
                        projection,               // The columns to return
                        selection,                                // The columns for the WHERE clause
                        selectionArgs,                            // The values for the WHERE clause
                        null,                                     // don't group the rows
                        null,                                     // don't filter by row groups
                        sortOrder                                 // The sort order
                );

                if(c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        // The link column already holds the video_feed._id, so no lookup through
                        // getVideoFeedId is needed.
                        long videoId = c.getLong(c.getColumnIndexOrThrow("playlist_feed_video_id"));
                        // Sort ids written here begin at 1. The first entry becomes the active
                        // video.
                        insertIntoQueue(db, videoId, sortId);
                        if (sortId == 1) {
                            appPreference.setActiveFeedId(videoId).commit();
                        }
                        sortId++;
                    }
                    // True as soon as one row was copied.
                    status = true;
                }

                if(c != null) {
                    c.close();
                }

                db.close();

                return status;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(callback != null) {
                    if(result) {
                        callback.onSuccess();
                    } else {
                        // Reached for a playlist with no linked rows; the queue was already
                        // cleared by then.
                        callback.onErrorEmptyPlaylist();
                    }
                }
            }
        }.execute();
    }

    /**
     * Runs the same steps as addAllFromPlaylistIntoQueue, clearing the queue and copying the
     * playlist in order with the first video active; it differs only in the callback type it
     * reports to.
     */
    @Override
    public void playAllFromPlaylist(final long playlistId, final CallbackPlayAllFromPlaylist callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean status = false;
                SQLiteDatabase db = feedDbHelper.getWritableDatabase();

                // Cleared first, so the queue never mixes old entries with the playlist's.
                db.delete("play_queue", null, null);

                int sortId = 1;

                String[] projection = new String[] { "playlist_feed_video_id" };
                String selection = "playlist_feed_parent_id = ?";
                String[] selectionArgs = { String.valueOf(playlistId) };
                String sortOrder = "playlist_feed_sort_id ASC";

                Cursor c = db.query(
                        "playlist_feed",  // The table to query
                        projection,               // The columns to return
                        selection,                                // The columns for the WHERE clause
                        selectionArgs,                            // The values for the WHERE clause
                        null,                                     // don't group the rows
                        null,                                     // don't filter by row groups
                        sortOrder                                 // The sort order
                );

                if(c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        long videoId = c.getLong(c.getColumnIndexOrThrow("playlist_feed_video_id"));
                        // Sort ids begin at 1 here too, and the first entry is made active.
                        insertIntoQueue(db, videoId, sortId);
                        if (sortId == 1) {
                            appPreference.setActiveFeedId(videoId).commit();
                        }
                        sortId++;
                    }
                    // Success means at least one video was copied.
                    status = true;
                }

                if(c != null) {
                    c.close();
                }

                db.close();
                return status;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(callback != null) {
                    if(result) {
                        callback.onSuccess();
                    } else {
                        callback.onErrorEmptyPlaylist();
                    }
                }
            }
        }.execute();
    }

    /**
     * Deletes all queue rows and always reports success; the active id in preferences is not
     * touched.
     */
    @Override
    public void clearQueue(final CallbackClearQueue callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = feedDbHelper.getWritableDatabase();
                db.delete("play_queue", null, null);
                db.close();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(callback != null) {
                    if(result) {
                        callback.onSuccess();
                    }
                }
            }
        }.execute();
    }

    /**
     * Deletes a playlist together with its link rows; the video_feed rows stay, since favorites
     * and the queue may still refer to them.
     */
    @Override
    public void deletePlaylist(final long playlistId, final CallbackDeleteItem callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean status = false;
                SQLiteDatabase db = feedDbHelper.getWritableDatabase();
                String selection = "playlist_feed_parent_id = ?";
                String[] selectionArgs = { String.valueOf(playlistId)  };

                // Link rows go first, so no playlist_feed row is left pointing at a deleted
                // parent.
                db.delete("playlist_feed", selection, selectionArgs);

                selection = "_id = ?";
                String[] selectionArgsPlaylist = { String.valueOf(playlistId)  };

                // Success depends only on the playlist row; a playlist id with no row reports
                // onFeedNotFound even if links were deleted.
                int feedCount = db.delete("playlist", selection, selectionArgsPlaylist);

                if(feedCount > 0) {
                    status = true;
                }

                db.close();
                return status;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(callback != null) {
                    if(result) {
                        callback.onSuccess();
                    } else {
                        callback.onFeedNotFound();
                    }
                }
            }
        }.execute();
    }

    /**
     * Removes a video from favorites and shifts later favorites down by one so sort ids stay
     * gapless.
     */
    @Override
    public void deleteFromFavorites(final FeedItem feedItem, final CallbackDeleteItem callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean status = false;
                SQLiteDatabase db = feedDbHelper.getWritableDatabase();

                // A local id of -1 means the item was not loaded from this database, so it is
                // looked up by its video id, which inserts a video row if none exists.
                long videoFeedId = feedItem.getLocalId();
                if(videoFeedId == -1) {
                    videoFeedId = getVideoFeedId(db, feedItem);
                }

                String[] projectionActive = new String[] { "_id", "fav_item_video_id", "fav_item_sort_id" };
                String selectionCurrent = "fav_item_video_id = ?";
                String[] selectionArgsCurrent = { String.valueOf(videoFeedId) };

                Cursor c = db.query(
                        "fav_list",
                        projectionActive,
                        selectionCurrent,
                        selectionArgsCurrent,
                        null,
                        null,
                        null
                );

                // Stays -1 when the video is not a favorite; the delete below then removes nothing
                // and the shift is skipped.
                long sortId = -1;
                if(c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    sortId = c.getLong(c.getColumnIndexOrThrow("fav_item_sort_id"));
                }
                if(c != null) {
                    c.close();
                }

                String selection = "fav_item_video_id = ?";
                String[] selectionArgs = { String.valueOf(videoFeedId)  };

                int feedCount = db.delete("fav_list", selection, selectionArgs);

                if(feedCount > 0) {
                    status = true;

                    // Example: removing sort id 2 from 1..4 turns 3 and 4 into 2 and 3.
                    db.execSQL("UPDATE fav_list SET fav_item_sort_id = fav_item_sort_id - ? WHERE fav_item_sort_id > ?", new String[] { String.valueOf(1), String.valueOf(sortId)});
                }

                db.close();
                return status;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(callback != null) {
                    if(result) {
                        callback.onSuccess();
                    } else {
                        callback.onFeedNotFound();
                    }
                }
            }
        }.execute();
    }

    /**
     * Removes one video from one playlist, closes the gap in that playlist's sort ids, then
     * rewrites the playlist's stored count and thumbnail.
     */
    @Override
    public void deleteFromPlaylist(final long playlistId, final FeedItem feedItem, final CallbackDeleteItem callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean status = false;
                SQLiteDatabase db = feedDbHelper.getWritableDatabase();

                // Same rule as deleteFromFavorites: -1 means no local id, so the video is looked
                // up or inserted by its video id.
                long videoFeedId = feedItem.getLocalId();
                if(videoFeedId == -1) {
                    videoFeedId = getVideoFeedId(db, feedItem);
                }

                String[] projectionActive = new String[] { "_id", "playlist_feed_video_id", "playlist_feed_sort_id" };
                String selectionCurrent = "playlist_feed_parent_id=? and playlist_feed_video_id=?";
                String[] selectionArgsCurrent = { String.valueOf(playlistId), String.valueOf(videoFeedId) };

                Cursor c = db.query(
                        "playlist_feed",
                        projectionActive,
                        selectionCurrent,
                        selectionArgsCurrent,
                        null,
                        null,
                        null
                );

                long sortId = -1;
                if(c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    sortId = c.getLong(c.getColumnIndexOrThrow("playlist_feed_sort_id"));
                }
                if(c != null) {
                    c.close();
                }

                // Only a video found in this playlist leads to a delete; otherwise nothing is
                // written and onFeedNotFound follows.
                if(sortId > -1) {
                    String selection = "playlist_feed_parent_id=? and playlist_feed_video_id=?";
                    String[] selectionArgs = {String.valueOf(playlistId), String.valueOf(videoFeedId)};

                    int feedCount = db.delete("playlist_feed", selection, selectionArgs);

                    if (feedCount > 0) {
                        status = true;
                    }

                    // Sort ids are per playlist, so only shift the items of this playlist
                    db.execSQL("UPDATE playlist_feed SET playlist_feed_sort_id = playlist_feed_sort_id - ? WHERE playlist_feed_parent_id = ? AND playlist_feed_sort_id > ?", new String[]{String.valueOf(1), String.valueOf(playlistId), String.valueOf(sortId)});

                    // Counted after the delete so playlist_count matches the remaining link rows.
                    long playlistTotalFeedCount = DatabaseUtils.queryNumEntries(db, "playlist_feed", "playlist_feed_parent_id=?", new String[]{String.valueOf(playlistId)});
                    // An emptied playlist has no item to take a thumbnail from, so it is set to an
                    // empty string.
                    if (playlistTotalFeedCount == 0) {
                        ContentValues values = new ContentValues();
                        values.put("playlist_count", playlistTotalFeedCount);
                        values.put("playlist_thumb_medium", "");

                        selection = "_id=?";
                        String[] selectionArgsCount = { String.valueOf(playlistId) };

                        db.update(
                                "playlist",
                                values,
                                selection,
                                selectionArgsCount);
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("playlist_count", playlistTotalFeedCount);
                        // The thumbnail follows whichever item now sorts first, which changes when
                        // the first item was the one removed.
                        values.put("playlist_thumb_medium", getFirstPlaylistItemThumb(db, playlistId));

                        String selection1 = "_id=?";
                        String[] selectionArgsCount = { String.valueOf(playlistId) };

                        db.update(
                                "playlist",
                                values,
                                selection1,
                                selectionArgsCount);
                    }
                }
                db.close();
                return status;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(callback != null) {
                    if(result) {
                        callback.onSuccess();
                    } else {
                        callback.onFeedNotFound();
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns the medium thumbnail of the playlist's lowest-sorted video, or an empty string when
     * the playlist has no joined rows or the stored URL is null.
     */
    private String getFirstPlaylistItemThumb(SQLiteDatabase db, long playlistId) {
        String FETCH_PLAYLIST_FEED_QUERY = "SELECT * FROM playlist_feed a INNER JOIN video_feed b ON a.playlist_feed_video_id=b._id WHERE playlist_feed_parent_id=? ORDER BY playlist_feed_sort_id ASC LIMIT 1";
        Cursor c = db.rawQuery(FETCH_PLAYLIST_FEED_QUERY, new String[]{ String.valueOf(playlistId) });

        String thumb = null;
        if(c != null && c.getCount() > 0) {
            c.moveToFirst();
            thumb = c.getString(c.getColumnIndexOrThrow("video_feed_thumb_medium"));
        }

        if(c != null) {
            c.close();
        }

        // Callers write the result straight into playlist_thumb_medium, so an empty string is
        // stored rather than null.
        if(thumb == null) {
            thumb = "";
        }
        return thumb;
    }

    /**
     * Writes one queue row at the given position. It neither checks for duplicates nor shifts
     * other rows, so callers must make room first.
     */
    private void insertIntoQueue(SQLiteDatabase db, long videoFeedId, long nextSortId) {
        ContentValues values = new ContentValues();
        values.put("play_queue_video_id", videoFeedId);
        values.put("play_queue_sort_id", nextSortId);
        db.insert("play_queue", null, values);
    }

    /**
     * Writes one playlist link row and returns its row id, or -1 when the insert fails.
     */
    private long insertIntoPlaylist(SQLiteDatabase db, long videoFeedId, long nextSortId, long playlistId) {
        ContentValues values = new ContentValues();
        values.put("playlist_feed_parent_id", playlistId);
        values.put("playlist_feed_video_id", videoFeedId);
        values.put("playlist_feed_sort_id", nextSortId);

        return db.insert("playlist_feed", null, values);
    }

    /**
     * Returns the video's queue position, or -1 when it is not queued; callers also pass the
     * active id, where -1 after an emptied queue matches no row.
     */
    private long getSortIdInQueue(SQLiteDatabase db, long videoId) {
        String[] projection = new String[] { "play_queue_sort_id" };

        String selection = "play_queue_video_id =?";
        String[] selectionArgs = { String.valueOf(videoId) };

        Cursor c = db.query(
                "play_queue",  // The table to query
                projection,                               // The columns to return
                selection,                                // The columns for the WHERE clause
                selectionArgs,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                null                                 // The sort order
        );


        long sortId = -1;
        if(c != null && c.getCount() > 0) {
            // Only the first row is read; addToQueue checks membership before inserting, so one
            // row per video is expected.
            c.moveToFirst();
            sortId = c.getLong(c.getColumnIndexOrThrow("play_queue_sort_id"));
        }

        if(c != null) {
            c.close();
        }

        return sortId;
    }

    /**
     * Find-or-insert of the video row keyed by video id: returns the existing _id, or stores the
     * item's details and returns the new row id.
     */
    private long getVideoFeedId(SQLiteDatabase db, FeedItem feedItem) {
        String[] projection = new String[] { "_id" };

        String selection = "video_feed_video_id =?";
        // The video id is bound as a string argument and compared with SQL equality.
        String[] selectionArgs = { feedItem.getYoutubeId() };

        Cursor c = db.query(
                "video_feed",  // The table to query
                projection,                               // The columns to return
                selection,                                // The columns for the WHERE clause
                selectionArgs,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                null                                 // The sort order
        );

        long videoFeedId;

        if(c != null && c.getCount() > 0) {
            c.moveToFirst();
            videoFeedId = c.getLong(c.getColumnIndexOrThrow("_id"));
        } else {
            // This path reads snippet, thumbnails, medium and content details without null checks,
            // so those must be present; only channel title and view count fall back to an empty
            // string.
            ContentValues values = new ContentValues();
            values.put("video_feed_name", feedItem.getSnippet().getTitle());
            values.put("video_feed_desc", feedItem.getSnippet().getDescription());
            values.put("video_feed_user_name", !TextUtils.isEmpty(feedItem.getSnippet().getChannelTitle()) ? feedItem.getSnippet().getChannelTitle() : "");
            values.put("video_feed_view_count", feedItem.getStatistics() != null && !TextUtils.isEmpty(feedItem.getStatistics().getViewCount()) ? feedItem.getStatistics().getViewCount() : "");
            values.put("video_feed_thumb_medium", feedItem.getSnippet().getThumbnails().getMedium().getUrl());
            values.put("video_feed_duration", feedItem.getContentDetails().getDuration());
            values.put("video_feed_video_id", feedItem.getYoutubeId());
            values.put("video_feed_etag", feedItem.getEtag());

            // insert returns -1 on error, and that value then flows to callers as the video id.
            videoFeedId = db.insert("video_feed", null, values);
        }

        // The cursor is closed after both branches, including the insert path where it matched no
        // row.
        if(c != null) {
            c.close();
        }
        return videoFeedId;
    }
}
