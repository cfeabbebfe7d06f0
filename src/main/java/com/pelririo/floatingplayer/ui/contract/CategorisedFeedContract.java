/*
 * Declares the view and presenter pair for a categorised feed of FeedItem results. The presenter
 * takes retry and per-item actions, including play, queue, favourite and playlist adds. The view
 * shows progress, retry, empty or loaded states, starts the popup player and offers a playlist
 * chooser.
 */
package com.pelririo.floatingplayer.ui.contract;

import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;

import java.util.List;

public interface CategorisedFeedContract {

    interface View extends BaseContract.BaseView {
        void showProgressView();
        void showRetryView();
        void showNoItemsFoundView();
        void hideLoadingViews();
        void showToast(String message);
        void loadData(List<FeedItem> feedItemList);
        void startPopupVideoPlayer();
        /**
         * Given the item and the playlists to pick from.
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
         * These two take the item together with either an existing playlist or the name for a new
         * one.
         */
        void onClickAddToSelectedPlaylist(FeedItem feedItem, PlaylistItem playlistItem);
        void onClickAddToNewPlaylist(FeedItem feedItem, String playlistName);
    }
}
