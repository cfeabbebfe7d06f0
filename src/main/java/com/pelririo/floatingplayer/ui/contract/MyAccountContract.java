/*
 * Declares the view and presenter pair for an account screen whose view loads MyAccountItem
 * entries and can be told to refresh. The presenter covers per-item actions on FeedItem objects,
 * including adding to and deleting from favourites, the queue and playlists. It also handles whole
 * playlists, some passed as a PlaylistItem and some by numeric id.
 */
package com.pelririo.floatingplayer.ui.contract;

import com.pelririo.floatingplayer.model.MyAccountItem;
import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;

import java.util.List;

public interface MyAccountContract {

    interface View extends BaseContract.BaseView {
        void showProgressView();
        void showRetryView();
        void showNoItemsFoundView();
        void hideLoadingViews();
        void showToast(String message);
        void loadData(List<MyAccountItem> myAccountItemList);
        void startPopupVideoPlayer();
        /**
         * Asks the view to redraw its current content.
         */
        void refreshUI();
        void showPlaylistChooserDialog(FeedItem feedItem, List<PlaylistItem> playlistItemList);
    }

    interface Presenter extends BaseContract.BasePresenter {
        void onClickRetryView();
        void onClickPlayNow(FeedItem feedItem);
        void onClickPlayNext(FeedItem feedItem);
        void onClickAddToQueue(FeedItem feedItem);
        void onClickAddToPlayList(FeedItem feedItem);
        void onClickAddToFavorite(FeedItem feedItem);
        void onClickDeleteFromFavorite(FeedItem feedItem);
        void onClickDeleteFromQueue(FeedItem feedItem);
        void onClickAddToSelectedPlaylist(FeedItem feedItem, PlaylistItem playlistItem);
        void onClickAddToNewPlaylist(FeedItem feedItem, String playlistName);
        /**
         * Deletes a whole playlist given its item.
         */
        void onClickDeletePlaylist(PlaylistItem playlistItem);
        /**
         * These two act on a whole playlist identified by its long id rather than by a
         * PlaylistItem.
         */
        void onClickPlayAllFromPlaylist(long playlistId);
        void onClickAddAllToQueue(long playlistId);
    }
}
