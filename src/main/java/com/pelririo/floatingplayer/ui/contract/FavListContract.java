/*
 * Declares the view and presenter pair for the favourites list of FeedItem objects. It matches the
 * other feed contracts, except that the presenter offers removal from favourites in place of
 * adding to them, alongside play, queue and playlist actions.
 */
package com.pelririo.floatingplayer.ui.contract;

import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;

import java.util.List;

public interface FavListContract {

    interface View extends BaseContract.BaseView {
        void showProgressView();
        void showRetryView();
        void showNoItemsFoundView();
        void hideLoadingViews();
        void showToast(String message);
        void loadData(List<FeedItem> feedItemList);
        void startPopupVideoPlayer();
        /**
         * Shows the playlists the given item can be added to.
         */
        void showPlaylistChooserDialog(FeedItem feedItem, List<PlaylistItem> playlistItemList);
    }

    interface Presenter extends BaseContract.BasePresenter {
        void onClickRetryView();
        void onClickPlayNow(FeedItem feedItem);
        void onClickPlayNext(FeedItem feedItem);
        void onClickAddToQueue(FeedItem feedItem);
        void onClickAddToPlayList(FeedItem feedItem);
        /**
         * Removes the item from favourites.
         */
        void onClickDeleteFromFavorite(FeedItem feedItem);
        void onClickAddToSelectedPlaylist(FeedItem feedItem, PlaylistItem playlistItem);
        void onClickAddToNewPlaylist(FeedItem feedItem, String playlistName);
    }
}
