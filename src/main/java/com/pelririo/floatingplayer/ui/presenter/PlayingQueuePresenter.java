/*
 * Presents the playing queue: it loads the queued videos, reorders the visible list when a video
 * is moved to play next, and passes queue, favorite and playlist actions to FeedDb. AppPreference
 * supplies the local id of the active video, and onClickPlayNext positions items relative to it.
 * Callbacks touch the view only while it is set; onDestroy clears both view and feedDb. Unlike the
 * account screen, this presenter never calls refreshUI; its outcomes show toasts, start the popup
 * player or stop ChatHeadService.
 */
package com.pelririo.floatingplayer.ui.presenter;

import android.content.Context;
import android.content.Intent;

import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.data.FeedDb;
import com.pelririo.floatingplayer.data.FeedDbSource;
import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;
import com.pelririo.floatingplayer.service.ChatHeadService;
import com.pelririo.floatingplayer.ui.contract.PlayingQueueContract;
import com.pelririo.floatingplayer.util.AppPreference;

import java.util.ArrayList;
import java.util.List;

public class PlayingQueuePresenter implements PlayingQueueContract.Presenter {

    private PlayingQueueContract.View view;
    private FeedDb feedDb;
    private final Context context;
    /**
     * Read only in onClickPlayNext, to get the local id of the active video.
     */
    private final AppPreference appPreference;

    public PlayingQueuePresenter(Context context, PlayingQueueContract.View view) {
        this.view = view;
        this.context = context;
        this.feedDb = FeedDbSource.getInstance(context);
        appPreference = new AppPreference(context);
    }

    @Override
    public void onStart() {
        fetchFeed();
    }

    /**
     * Shows progress, then either loads the queued items into the view or shows the empty view
     * when none are available.
     */
    private void fetchFeed() {
        if (view != null) {
            view.showProgressView();
            feedDb.getPlayingQueue(new FeedDb.CallbackLoadData<List<FeedItem>>() {
                @Override
                public void onSuccess(List<FeedItem> data) {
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
     * Appends to the end of the queue. Both outcomes only show a toast, and the duplicate message
     * is formatted with the playing-queue title.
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
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                }
            }
        });
    }

    /**
     * values is the list the view shows and is changed in place. from is the clicked position, and
     * feedItem is re-inserted in place of the element removed there.
     */
    @Override
    public void onClickPlayNext(List<FeedItem> values, FeedItem feedItem, int from) {
        // Finds the first entry whose local id matches the stored active id; the index stays -1 if
        // no entry matches.
        long activeVideoFeedId = appPreference.getActiveFeedId();

        int activeVideoFeedIndex = -1;

        int i = 0;
        for (FeedItem temp : values) {
            if (temp.getLocalId() == activeVideoFeedId) {
                activeVideoFeedIndex = i;
                break;
            }
            i++;
        }
        // Move the item right after the active one in the visible list
        if (activeVideoFeedIndex > -1 && activeVideoFeedIndex != from) {
            if (activeVideoFeedIndex < from) {
                // The active item is before from, so removing at from leaves its index unchanged,
                // and inserting at index+1 puts the item right after it. Example: [A,B,C,D] with A
                // active at 0 and from 3: removing D gives [A,B,C], and inserting at 1 gives
                // [A,D,B,C].
                values.remove(from);
                values.add(activeVideoFeedIndex + 1, feedItem);
                view.moveViewItem(from, activeVideoFeedIndex + 1);
            } else {
                // The active item is after from, so removing at from shifts it down by one, and
                // its old index becomes the slot right after it. Example: [A,B,C,D] with C active
                // at 2 and from 0: removing A gives [B,C,D], and inserting at 2 gives [B,C,A,D].
                values.remove(from);
                values.add(activeVideoFeedIndex, feedItem);
                view.moveViewItem(from, activeVideoFeedIndex);
            }
        }

        // The stored queue is updated in every case. The visible list is left alone when no active
        // video is found or when the clicked item is the active one.
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NEXT, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError() {
                // A duplicate still opens the player, because the item is already queued.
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
     * Both outcomes start the popup player without any toast.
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
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                }
            }
        });
    }

    /**
     * Only a success toast is shown; the list on screen is not reloaded here.
     */
    @Override
    public void onClickClearQueue() {
        feedDb.clearQueue(new FeedDb.CallbackClearQueue() {
            @Override
            public void onSuccess() {
                if (view != null) {
                    view.showToast(context.getString(R.string.toast_success_queue_clear));
                }
            }
        });
    }

    /**
     * With no playlists available the chooser still opens, given a new empty list.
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
     * The duplicate message is formatted with the chosen playlist's name; playlistItem is final so
     * the anonymous callback can read it.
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
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                }
            }
        });
    }

    /**
     * An existing playlist name produces a duplicate-name toast; success produces the added toast.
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
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                }
            }
        });
    }

    /**
     * Removing the active video or emptying the queue stops ChatHeadService. Removing any other
     * item does nothing further, and an item that is not found produces a toast.
     */
    @Override
    public void onClickDeleteFromQueue(FeedItem feedItem) {
        feedDb.removeFromQueue(feedItem, new FeedDb.CallbackRemoveFromQueue() {
            @Override
            public void onRemoveFeed() {
                //NOTHING TO DO HERE
            }

            @Override
            public void onRemoveActiveFeed() {
                if (view != null) {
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
                    context.stopService(new Intent(context, ChatHeadService.class));
                }
            }
        });
    }
}
