/*
 * Shows the stored favourite videos and routes per-video actions to the local feed database.
 * onStart and the retry click both call fetchFeed, which shows progress and asks FeedDb for the
 * favourites; a list goes to the view and an unavailable one shows the no-items view. Queue, play,
 * playlist and delete actions each pass FeedDb a callback that turns the outcome into a toast or a
 * player start. The view and feedDb fields are shared by all of these and are cleared together in
 * onDestroy.
 */
package com.pelririo.floatingplayer.ui.presenter;

import android.content.Context;

import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.data.FeedDb;
import com.pelririo.floatingplayer.data.FeedDbSource;
import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;
import com.pelririo.floatingplayer.ui.contract.FavListContract;

import java.util.ArrayList;
import java.util.List;

public class FavListPresenter implements FavListContract.Presenter {

    /**
     * Set to null by onDestroy; every load and action callback tests it before use.
     */
    private FavListContract.View view;
    private final Context context;
    /**
     * Obtained once from FeedDbSource.getInstance in the constructor; the action handlers call it
     * with no null check, so they must run before onDestroy.
     */
    private FeedDb feedDb;

    public FavListPresenter(Context context, FavListContract.View view) {
        this.view = view;
        this.context = context;
        feedDb = FeedDbSource.getInstance(context);
    }

    @Override
    public void onStart() {
        fetchFeed();
    }

    /**
     * Reads favourites from FeedDb, not the network, and does nothing once the view is gone.
     */
    private void fetchFeed() {
        if (view != null) {
            view.showProgressView();
            feedDb.getFavList(new FeedDb.CallbackLoadData<List<FeedItem>>() {
                @Override
                public void onSuccess(List<FeedItem> data) {
                    if (view != null) {
                        // Loading views are hidden only on this success path; when the data is not
                        // available the no-items view is shown instead.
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
        // Clearing view stops the load and action callbacks from reaching a destroyed screen, since
        // each checks it first.
        view = null;
        feedDb = null;
    }

    @Override
    public void onClickRetryView() {
        fetchFeed();
    }

    @Override
    public void onClickAddToQueue(FeedItem feedItem) {
        // Queues with FeedDbSource.PLAY_LAST and never starts the player from here; a duplicate
        // names the playing queue in the message.
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_LAST, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError() {
                if (view != null) {
                    view.showToast(String.format(context.
                                    getString(R.string.toast_playlist_error_duplicate_video),
                            context.getString(R.string.title_playing_queue)));
                }
            }

            @Override
            public void onSuccess() {
                if (view != null) {
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                }
            }
        });
    }

    /**
     * Both outcomes start the player; only a newly queued item also gets the success toast.
     */
    @Override
    public void onClickPlayNext(FeedItem feedItem) {
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NEXT, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError() {
                if (view != null) {
                    view.startPopupVideoPlayer();
                }
            }

            @Override
            public void onSuccess() {
                if (view != null) {
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                    view.startPopupVideoPlayer();
                }
            }
        });
    }

    /**
     * Queues with FeedDbSource.PLAY_NOW; whether the item was new or already queued, the player
     * starts and no toast is shown.
     */
    @Override
    public void onClickPlayNow(FeedItem feedItem) {
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NOW, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError() {
                if (view != null) {
                    view.startPopupVideoPlayer();
                }
            }

            @Override
            public void onSuccess() {
                if (view != null) {
                    view.startPopupVideoPlayer();
                }
            }
        });
    }

    /**
     * The chooser dialog opens even when no playlists are stored, with an empty list.
     */
    @Override
    public void onClickAddToPlayList(final FeedItem feedItem) {
        feedDb.getPlayLists(new FeedDb.CallbackLoadData<List<PlaylistItem>>() {
            @Override
            public void onSuccess(List<PlaylistItem> data) {
                if (view != null) {
                    view.showPlaylistChooserDialog(feedItem, data);
                }
            }

            @Override
            public void onDataNotAvailable() {
                if (view != null) {
                    view.showPlaylistChooserDialog(feedItem,
                            new ArrayList());
                }
            }
        });
    }

    /**
     * playList is final because the duplicate callback uses its name to fill the duplicate-video
     * message.
     */
    @Override
    public void onClickAddToSelectedPlaylist(FeedItem feedItem, final PlaylistItem playList) {
        feedDb.addToPlaylist(feedItem, playList, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError() {
                if (view != null) {
                    view.showToast(String.format(context.
                                    getString(R.string.toast_playlist_error_duplicate_video),
                            playList.getName()));
                }
            }

            @Override
            public void onSuccess() {
                if (view != null) {
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                }
            }
        });
    }

    /**
     * Passes the item and the typed name to addToNewPlaylist; a name already in use gives the
     * duplicate-name toast, anything else the success toast.
     */
    @Override
    public void onClickAddToNewPlaylist(FeedItem feedItem, String playListName) {
        feedDb.addToNewPlaylist(feedItem, playListName, new FeedDb.CallbackAddToNewPlaylist() {
            @Override
            public void onDuplicatePlaylistError() {
                if (view != null) {
                    view.showToast(context.
                            getString(R.string.toast_playlist_error_duplicate_name));
                }
            }

            @Override
            public void onSuccess() {
                if (view != null) {
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                }
            }
        });
    }

    @Override
    public void onClickDeleteFromFavorite(FeedItem feedItem) {
        feedDb.deleteFromFavorites(feedItem, new FeedDb.CallbackDeleteItem() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFeedNotFound() {

            }
        });
    }
}
