/*
 * Declares the asynchronous storage contract for playlists, favorites and the play queue. Each
 * operation returns nothing and reports its outcome through a callback interface declared here,
 * with one method per success or failure case instead of return codes or exceptions. Several
 * operations share one callback type, so an implementer picks the method that fits the outcome,
 * and a caller must handle every method of the interface it passes.
 */
package com.pelririo.floatingplayer.data;

import com.pelririo.floatingplayer.model.MyAccountItem;
import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;

import java.util.List;

public interface FeedDb {

    /**
     * onDataNotAvailable is the no-data outcome; onSuccess never receives an empty result.
     */
    interface CallbackLoadData<T> {

        void onSuccess(T object);

        void onDataNotAvailable();

    }

    interface CallbackClearQueue {
        void onSuccess();
    }

    /**
     * Shared by addToPlaylist, addToFavList and addToQueue, so onDuplicateSongError is the one
     * rejection any of them can report.
     */
    interface CallbackAddToPlaylist {
        void onSuccess();

        void onDuplicateSongError();
    }

    interface CallbackAddToNewPlaylist {
        void onSuccess();

        void onDuplicatePlaylistError();
    }

    interface CallbackAddAllFromPlaylist {
        void onSuccess();

        void onErrorEmptyPlaylist();
    }

    /**
     * Shared by deletePlaylist, deleteFromFavorites and deleteFromPlaylist; onFeedNotFound is
     * their common not-found outcome.
     */
    interface CallbackDeleteItem {
        void onSuccess();

        void onFeedNotFound();
    }

    interface CallbackPlayAllFromPlaylist {
        void onSuccess();

        void onErrorEmptyPlaylist();
    }

    /**
     * This callback has four outcomes, more than the others. onRemoveActiveFeed is kept apart from
     * onRemoveFeed so a caller can treat the two kinds of removal differently.
     */
    interface CallbackRemoveFromQueue {
        void onRemoveFeed();

        void onRemoveActiveFeed();

        void onFeedNotFoundError();

        /**
         * Reported instead of onRemoveFeed or onRemoveActiveFeed when the removal left the queue
         * empty.
         */
        void onEmptyQueue();
    }


    void getMyAccountData(CallbackLoadData<List<MyAccountItem>> callback);

    void getPlayLists(CallbackLoadData<List<PlaylistItem>> callback);

    void getPlayingQueue(CallbackLoadData<List<FeedItem>> callback);

    void getPlaylistSubFeed(long playlistId, CallbackLoadData<List<FeedItem>> callback);

    void getVideoFeedItem(long videoFeedDbId, CallbackLoadData<FeedItem> callback);

    void getNextVideoFeedItem(long currentVideoId, CallbackLoadData<FeedItem> callback);

    void getFavList(CallbackLoadData<List<FeedItem>> callback);

    void addToPlaylist(FeedItem videoFeedItem, PlaylistItem playlistItem, CallbackAddToPlaylist callback);

    void addToNewPlaylist(FeedItem videoFeedItem, String name, CallbackAddToNewPlaylist callback);

    void deletePlaylist(long playlistId, CallbackDeleteItem callback);

    void addAllFromPlaylistIntoQueue(long playlistId, CallbackAddAllFromPlaylist callback);

    void playAllFromPlaylist(long playlistId, CallbackPlayAllFromPlaylist callback);

    void removeFromQueue(FeedItem feedItem, CallbackRemoveFromQueue callback);

    void deleteFromFavorites(FeedItem feedItem, CallbackDeleteItem callback);

    void deleteFromPlaylist(long playlistId, FeedItem feedItem, CallbackDeleteItem callback);

    void addToFavList(FeedItem videoFeedItem, CallbackAddToPlaylist callback);

    /**
     * action is FeedDbSource.PLAY_NOW, PLAY_NEXT or PLAY_LAST.
     */
    void addToQueue(FeedItem videoFeedItem, int action, CallbackAddToPlaylist callback);

    void clearQueue(CallbackClearQueue callback);

}
