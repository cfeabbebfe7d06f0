/*
 * Declares the view and presenter pair for search results given as FeedItem objects. It extends
 * the usual feed actions with a query submission. The view shows progress, retry, empty or loaded
 * states, starts the popup player and offers a playlist chooser for adding an item.
 */
package com.pelririo.floatingplayer.ui.contract;

import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;

import java.util.List;

public interface SearchContract {

    interface View extends BaseContract.BaseView {
        void showProgressView();
        void showRetryView();
        void showNoItemsFoundView();
        void hideLoadingViews();
        void showToast(String message);
        /**
         * Receives the result items to display.
         */
        void loadData(List<FeedItem> feedItemList);
        void startPopupVideoPlayer();
        void showPlaylistChooserDialog(FeedItem feedItem, List<PlaylistItem> playlistItemList);
    }

    interface Presenter extends BaseContract.BasePresenter {
        /**
         * The submitted query text is passed exactly as entered. It replaces the current query and
         * starts a new search.
         */
        void onSubmitSearchQuery(String query);
        void onClickRetryView();
        void onClickPlayNow(FeedItem feedItem);
        void onClickPlayNext(FeedItem feedItem);
        void onClickAddToQueue(FeedItem feedItem);
        void onClickAddToPlayList(FeedItem feedItem);
        void onClickAddToFavorite(FeedItem feedItem);
        /**
         * The item paired with an existing playlist or a new playlist name, for adding a search
         * result to a playlist.
         */
        void onClickAddToSelectedPlaylist(FeedItem feedItem, PlaylistItem playlistItem);
        void onClickAddToNewPlaylist(FeedItem feedItem, String playlistName);
    }
}
