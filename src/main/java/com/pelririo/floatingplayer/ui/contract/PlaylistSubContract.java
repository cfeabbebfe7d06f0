/*
 * Declares the view and presenter pair for the entries of one playlist, shown as FeedItem objects.
 * The presenter handles per-item play, queue, favourite and playlist actions, plus removal from
 * the playlist. The view shows loading states, starts the popup player and offers a playlist
 * chooser.
 */
package com.pelririo.floatingplayer.ui.contract;

import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;

import java.util.List;

public interface PlaylistSubContract {

    interface View extends BaseContract.BaseView {
        void showProgressView();
        void showRetryView();
        void showNoItemsFoundView();
        void hideLoadingViews();
        void showToast(String message);
        void loadData(List<FeedItem> feedItemList);
        void startPopupVideoPlayer();
        /**
         * Lists the playlists the given item can be added to.
         */
        void showPlaylistChooserDialog(FeedItem feedItem, List<PlaylistItem> playlistItemList);
    }

    interface Presenter extends BaseContract.BasePresenter {
        void onClickRetryView();
        void onClickPlayNow(FeedItem feedItem);
        void onClickPlayNext(FeedItem feedItem);
        void onClickAddToQueue(FeedItem feedItem);
        void onClickAddToPlayList(FeedItem feedItem);
        void onClickAddToFavorite(FeedItem feedItem);
        /**
         * Removes the item from the playlist being shown.
         */
        void onClickDeleteFromPlaylist(FeedItem feedItem);
        void onClickAddToSelectedPlaylist(FeedItem feedItem, PlaylistItem playlistItem);
        void onClickAddToNewPlaylist(FeedItem feedItem, String playlistName);
    }
}
