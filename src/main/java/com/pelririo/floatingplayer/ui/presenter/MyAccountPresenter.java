/*
 * Drives the account screen: it loads the account summary items and turns taps on playlists and
 * videos into FeedDb calls whose results update the view. Each action passes FeedDb a callback.
 * Every callback touches the view only while the view field is set, and onDestroy clears that
 * field along with feedDb. Success paths usually call refreshUI so the screen shows the changed
 * queue, playlists or favorites. Some also start the popup player or stop ChatHeadService.
 */
package com.pelririo.floatingplayer.ui.presenter;

import android.content.Context;
import android.content.Intent;

import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.data.FeedDb;
import com.pelririo.floatingplayer.data.FeedDbSource;
import com.pelririo.floatingplayer.model.MyAccountItem;
import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;
import com.pelririo.floatingplayer.service.ChatHeadService;
import com.pelririo.floatingplayer.ui.contract.MyAccountContract;

import java.util.ArrayList;
import java.util.List;

public class MyAccountPresenter implements MyAccountContract.Presenter {

    /**
     * Set to null in onDestroy; every callback checks it to tell whether the screen is still
     * attached.
     */
    private MyAccountContract.View view;
    /**
     * Shared data source from FeedDbSource.getInstance, set to null in onDestroy together with
     * view.
     */
    private FeedDb feedDb;
    /**
     * Used for string resources and for stopping ChatHeadService; unlike view, it is never
     * cleared.
     */
    private final Context context;

    /**
     * Binds the view right away, but no data is requested until onStart.
     */
    public MyAccountPresenter(Context context, MyAccountContract.View view) {
        this.view = view;
        this.context = context;
        feedDb = FeedDbSource.getInstance(context);
    }

    @Override
    public void onStart() {
        fetchFeed();
    }

    @Override
    public void onDestroy() {
        // Clearing both references makes any callback that arrives later fall through its null
        // check instead of updating a destroyed screen.
        view = null;
        feedDb = null;
    }

    /**
     * Shows the progress view, then asks FeedDb for the account items. The callback either hides
     * the loading views and passes the list on, or shows the empty view when no data is available.
     * Nothing is requested once the view is gone.
     */
    private void fetchFeed() {
        if (view != null) {
            view.showProgressView();
            feedDb.getMyAccountData(new FeedDb.CallbackLoadData<List<MyAccountItem>>() {
                @Override
                public void onSuccess(List<MyAccountItem> data) {
                    // Checked again because onDestroy may have detached the view between the
                    // request and the reply.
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

    /**
     * Reloads through the same path as onStart, so the progress view is shown again first.
     */
    @Override
    public void onClickRetryView() {
        fetchFeed();
    }

    /**
     * Plays the whole playlist. On success the screen refreshes and the popup player starts; an
     * empty playlist still refreshes but shows a toast instead.
     */
    @Override
    public void onClickPlayAllFromPlaylist(long playlistId) {
        feedDb.playAllFromPlaylist(playlistId, new FeedDb.CallbackPlayAllFromPlaylist() {
            @Override
            public void onSuccess() {
                if (view != null) {
                    view.refreshUI();
                    view.startPopupVideoPlayer();
                }
            }

            @Override
            public void onErrorEmptyPlaylist() {
                if (view != null) {
                    view.refreshUI();
                    view.showToast(context.getString(R.string.toast_error_empty_playlist));
                }
            }
        });
    }

    @Override
    public void onClickDeletePlaylist(PlaylistItem playlistItem) {
        feedDb.deletePlaylist(playlistItem.getId(), new FeedDb.CallbackDeleteItem() {
            @Override
            public void onSuccess() {
                if (view != null) {
                    view.refreshUI();
                }
            }

            // The playlist id was not found, so the screen is not refreshed and only a toast is
            // shown.
            @Override
            public void onFeedNotFound() {
                if (view != null) {
                    view.showToast(context.getString(R.string.toast_item_not_found));
                }
            }
        });
    }

    /**
     * Both callbacks behave the same: a video already in the queue still refreshes the screen and
     * opens the player, so a duplicate does not block playback.
     */
    @Override
    public void onClickPlayNow(FeedItem feedItem) {
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NOW, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError() {
                if (view != null) {
                    view.refreshUI();
                    view.startPopupVideoPlayer();
                }
            }

            @Override
            public void onSuccess() {
                if (view != null) {
                    view.refreshUI();
                    view.startPopupVideoPlayer();
                }
            }
        });
    }

    @Override
    public void onClickPlayNext(FeedItem feedItem) {
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NEXT, new FeedDb.CallbackAddToPlaylist() {
            // A duplicate is handled like success for playback but skips the "added" toast.
            @Override
            public void onDuplicateSongError() {
                if (view != null) {
                    view.refreshUI();
                    view.startPopupVideoPlayer();
                }
            }

            @Override
            public void onSuccess() {
                if (view != null) {
                    view.refreshUI();
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                    view.startPopupVideoPlayer();
                }
            }
        });
    }

    /**
     * Fetches the playlists first so the chooser dialog can list them. With none available the
     * dialog still opens, with an empty list rather than null.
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
                    view.showPlaylistChooserDialog(feedItem, new ArrayList<PlaylistItem>());
                }
            }
        });
    }

    /**
     * Appends at the end of the queue (PLAY_LAST) and does not start the player. A duplicate only
     * shows a toast formatted with the playing-queue title, with no refresh.
     */
    @Override
    public void onClickAddToQueue(FeedItem feedItem) {
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_LAST, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError() {
                if (view != null) {
                    view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video), context.getString(R.string.title_playing_queue)));
                }
            }

            @Override
            public void onSuccess() {
                if (view != null) {
                    view.refreshUI();
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                }
            }
        });
    }

    /**
     * Same pattern as adding to the queue, but the duplicate message is formatted with the
     * favorites title.
     */
    @Override
    public void onClickAddToFavorite(FeedItem feedItem) {
        feedDb.addToFavList(feedItem, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError() {
                if (view != null) {
                    view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video), context.getString(R.string.title_favorites)));
                }
            }

            @Override
            public void onSuccess() {
                if (view != null) {
                    view.refreshUI();
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                }
            }
        });
    }

    /**
     * playlistItem is final so the anonymous callback can read its name for the duplicate message.
     */
    @Override
    public void onClickAddToSelectedPlaylist(FeedItem feedItem, final PlaylistItem playlistItem) {
        feedDb.addToPlaylist(feedItem, playlistItem, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError() {
                if (view != null) {
                    view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video), playlistItem.getName()));
                }
            }

            @Override
            public void onSuccess() {
                if (view != null) {
                    view.refreshUI();
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                }
            }
        });
    }

    /**
     * Creates the playlist and adds the video in one data-source call. A name that already exists
     * produces a duplicate-name toast, and the screen is not refreshed.
     */
    @Override
    public void onClickAddToNewPlaylist(FeedItem feedItem, String playlistName) {
        feedDb.addToNewPlaylist(feedItem, playlistName, new FeedDb.CallbackAddToNewPlaylist() {
            @Override
            public void onDuplicatePlaylistError() {
                if (view != null) {
                    view.showToast(context.getString(R.string.toast_playlist_error_duplicate_name));
                }
            }

            @Override
            public void onSuccess() {
                if (view != null) {
                    view.refreshUI();
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                }
            }
        });
    }

    /**
     * Two of the four outcomes stop ChatHeadService: removing the active video and emptying the
     * queue. Only the empty-queue case also refreshes the screen.
     */
    @Override
    public void onClickDeleteFromQueue(FeedItem feedItem) {
        feedDb.removeFromQueue(feedItem, new FeedDb.CallbackRemoveFromQueue() {
            // A video that is not active was removed; no view update happens here.
            @Override
            public void onRemoveFeed() {
                //NOTHING TO DO HERE
            }

            @Override
            public void onRemoveActiveFeed() {
                if (view != null) {
                    // Stopping the service goes through the context, not the view; the view check
                    // only keeps this from running after onDestroy.
                    context.stopService(new Intent(context, ChatHeadService.class));
                }
            }

            @Override
            public void onFeedNotFoundError() {
                if (view != null) {
                    view.showToast(context.getString(R.string.toast_item_not_found));
                }
            }

            @Override
            public void onEmptyQueue() {
                if (view != null) {
                    view.refreshUI();
                    context.stopService(new Intent(context, ChatHeadService.class));
                }
            }
        });
    }

    /**
     * Same outcomes as playlist deletion: refresh on success, a not-found toast otherwise.
     */
    @Override
    public void onClickDeleteFromFavorite(FeedItem feedItem) {
        feedDb.deleteFromFavorites(feedItem, new FeedDb.CallbackDeleteItem() {
            @Override
            public void onSuccess() {
                if (view != null) {
                    view.refreshUI();
                }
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
     * Unlike play-all, this fills the queue with the playlist's items and never starts the player.
     */
    @Override
    public void onClickAddAllToQueue(long playlistId) {
        // Success refreshes the screen and shows the videos-added toast; an empty playlist gives
        // only a toast.
        feedDb.addAllFromPlaylistIntoQueue(playlistId, new FeedDb.CallbackAddAllFromPlaylist() {
            @Override
            public void onSuccess() {
                if (view != null) {
                    view.refreshUI();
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
