/*
 * Declares the view and presenter pair for the playing queue. The view can move one row between
 * positions as well as show loading, retry, empty or loaded states. The presenter can clear the
 * queue. Unlike the feed contracts, its play-next action receives the whole list and the index of
 * the item.
 */
package com.pelririo.floatingplayer.ui.contract;

import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;

import java.util.List;

public interface PlayingQueueContract {

    interface View extends BaseContract.BaseView {
        void showProgressView();
        void showRetryView();
        void showNoItemsFoundView();
        void hideLoadingViews();
        void showToast(String message);
        void loadData(List<FeedItem> feedItemList);
        /**
         * Both values are positions in the displayed list.
         */
        void moveViewItem(int fromPosition, int toPosition);
        void startPopupVideoPlayer();
        void showPlaylistChooserDialog(FeedItem feedItem, List<PlaylistItem> playlistItemList);
    }

    interface Presenter extends BaseContract.BasePresenter {
        void onClickRetryView();
        void onClickClearQueue();
        void onClickPlayNow(FeedItem feedItem);
        /**
         * Takes the current list and the item's index in it together with the item itself.
         */
        void onClickPlayNext(List<FeedItem> feedItemList, FeedItem feedItem, int feedItemIndex);
        void onClickAddToQueue(FeedItem feedItem);
        void onClickAddToPlayList(FeedItem feedItem);
        void onClickAddToFavorite(FeedItem feedItem);
        /**
         * Removes the item from the queue.
         */
        void onClickDeleteFromQueue(FeedItem feedItem);
        void onClickAddToSelectedPlaylist(FeedItem feedItem, PlaylistItem playlistItem);
        void onClickAddToNewPlaylist(FeedItem feedItem, String playlistName);
    }
}
