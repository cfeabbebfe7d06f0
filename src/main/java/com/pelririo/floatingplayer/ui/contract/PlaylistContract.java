/*
 * Declares the view and presenter pair for the list of playlists. The presenter deletes a playlist
 * given as a PlaylistItem, and plays or queues all entries of a playlist given by its long id.
 */
package com.pelririo.floatingplayer.ui.contract;

import com.pelririo.floatingplayer.model.PlaylistItem;

import java.util.List;

public interface PlaylistContract {

    interface View extends BaseContract.BaseView {
        void showProgressView();
        void showRetryView();
        void showNoItemsFoundView();
        void hideLoadingViews();
        void showToast(String message);
        /**
         * Receives the playlists to display.
         */
        void loadData(List<PlaylistItem> playlistItemList);
        void startPopupVideoPlayer();
    }

    interface Presenter extends BaseContract.BasePresenter {
        void onClickRetryView();
        void onClickDeletePlaylist(PlaylistItem playlistItem);
        /**
         * These two identify the playlist by its long id.
         */
        void onClickPlayAllFromPlaylist(long playlistId);
        void onClickAddAllToQueue(long playlistId);
    }
}
