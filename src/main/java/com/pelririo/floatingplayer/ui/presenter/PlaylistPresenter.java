/*
 * Presents the list of saved playlists. It loads them through FeedDb and passes play, delete and
 * add-to-queue taps to the data source, with callbacks that start the popup player or show toasts.
 * Callbacks act only while view is set; onDestroy clears it together with feedDb.
 */
package com.pelririo.floatingplayer.ui.presenter;

import android.content.Context;

import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.data.FeedDb;
import com.pelririo.floatingplayer.data.FeedDbSource;
import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.ui.contract.PlaylistContract;

import java.util.List;

public class PlaylistPresenter implements PlaylistContract.Presenter {

    private PlaylistContract.View view;
    private FeedDb feedDb;
    private final Context context;

    public PlaylistPresenter(Context context, PlaylistContract.View view) {
        this.view = view;
        this.context = context;
        feedDb = FeedDbSource.getInstance(context);
    }

    @Override
    public void onStart() {
        fetchFeed();
    }

    /**
     * Shows progress, then loads the playlists; when none are available it shows the empty view
     * instead of the list.
     */
    private void fetchFeed() {
        if (view != null) {
            view.showProgressView();
            feedDb.getPlayLists(new FeedDb.CallbackLoadData<List<PlaylistItem>>() {
                @Override
                public void onSuccess(List<PlaylistItem> data) {
                    if (view != null) {
                        view.hideLoadingViews();
                        view.loadData(data);
                    }
                }

                @Override
                public void onDataNotAvailable() {
                    if (view != null) {
                        view.showNoItemsFoundView();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        view = null;
        feedDb = null;
    }

    @Override
    public void onClickRetryView() {
        fetchFeed();
    }

    /**
     * A playlist with items starts the popup player; an empty one shows a toast.
     */
    @Override
    public void onClickPlayAllFromPlaylist(long playlistId) {
        feedDb.playAllFromPlaylist(playlistId, new FeedDb.CallbackPlayAllFromPlaylist() {
            @Override
            public void onSuccess() {
                if (view != null) {
                    view.startPopupVideoPlayer();
                }
            }

            @Override
            public void onErrorEmptyPlaylist() {
                if (view != null) {
                    view.showToast(context.getString(R.string.toast_error_empty_playlist));
                }
            }
        });
    }

    @Override
    public void onClickDeletePlaylist(PlaylistItem playlistItem) {
        // Only a missing id produces feedback; the success callback is empty, so nothing on screen
        // changes after a deletion.
        feedDb.deletePlaylist(playlistItem.getId(), new FeedDb.CallbackDeleteItem() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFeedNotFound() {
                if (view != null) {
                    view.showToast(context.getString(R.string.toast_item_not_found));
                }
            }
        });
    }

    /**
     * Uses the same playAllFromPlaylist call as playing a playlist, but success shows the
     * videos-added toast instead of starting the player. An empty playlist shows the
     * empty-playlist toast.
     */
    @Override
    public void onClickAddAllToQueue(long playlistId) {
        feedDb.playAllFromPlaylist(playlistId, new FeedDb.CallbackPlayAllFromPlaylist() {
            @Override
            public void onSuccess() {
                if (view != null) {
                    view.showToast(context.getString(R.string.toast_success_videos_added));
                }
            }

            @Override
            public void onErrorEmptyPlaylist() {
                if (view != null) {
                    view.showToast(context.getString(R.string.toast_error_empty_playlist));
                }
            }
        });
    }
}
