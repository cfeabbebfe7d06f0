/*
 * Shows the videos of one stored playlist and turns the user's per-item actions into calls on the
 * shared FeedDb store. onStart and onClickRetryView both run fetchFeed, which shows the progress
 * view, asks the store for the items of playlistId, and then either hands the list to the view or
 * shows the no-items view. The action methods queue, favorite, add to playlists or delete, and
 * report each outcome through the view as a toast or by starting the popup player. onDestroy
 * clears the view and store fields that all of these callbacks share.
 */
package com.pelririo.floatingplayer.ui.presenter;

import android.content.Context;

import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.data.FeedDb;
import com.pelririo.floatingplayer.data.FeedDbSource;
import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;
import com.pelririo.floatingplayer.ui.contract.PlaylistSubContract;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSubPresenter implements PlaylistSubContract.Presenter{
    /**
     * Becomes null in onDestroy, and every view call in this class first checks it.
     */
    private PlaylistSubContract.View view;
    private final Context context;
    /**
     * Set in the constructor from FeedDbSource.getInstance and cleared in onDestroy; the click
     * handlers use it without a null check, so they expect to run before onDestroy.
     */
    private FeedDb feedDb;
    /**
     * The stored playlist whose items are loaded and from which items are deleted; it is fixed for
     * the presenter's lifetime.
     */
    private final long playlistId;

    public PlaylistSubPresenter(Context context, PlaylistSubContract.View view, long playlistId) {
        this.view = view;
        this.context = context;
        feedDb = FeedDbSource.getInstance(context);
        this.playlistId = playlistId;
    }


    @Override
    public void onStart() {
        fetchFeed();
    }

    /**
     * Does nothing once the view is gone, so a retry after teardown sends no store request.
     * Otherwise the progress view stays up until the store calls back.
     */
    private void fetchFeed(){
        if(view!=null){
            view.showProgressView();
            feedDb.getPlaylistSubFeed(playlistId, new FeedDb.CallbackLoadData<List<FeedItem>>() {
                @Override
                public void onSuccess(List<FeedItem> data) {
                    if(view!=null){
                        // An exception thrown while hiding the loading views or binding the list
                        // is caught, and the no-items view is shown in place of the list.
                        try{
                            view.hideLoadingViews();
                            view.loadData(data);
                        }catch (Exception e){
                            view.showNoItemsFoundView();
                        }
                    }
                }

                @Override
                public void onDataNotAvailable() {
                    if(view!=null){
                        view.showNoItemsFoundView();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Cleared so callbacks that arrive after teardown skip their view updates. Every async
        // callback checks view first.
        view=null;
        feedDb=null;
    }

    @Override
    public void onClickRetryView() {
        fetchFeed();
    }

    @Override
    public void onClickAddToQueue(FeedItem feedItem) {
        // The three queue actions differ only in the action passed to addToQueue and in
        // how they react to the result.
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_LAST, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError() {
                if(view!=null){
                    view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video),context.getString(R.string.title_playing_queue)));
                }
            }

            @Override
            public void onSuccess() {
                if(view!=null){
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                }
            }
        });
    }

    @Override
    public void onClickPlayNext(FeedItem feedItem) {
        // With PLAY_NEXT the popup player starts whether the item was newly added or already
        // queued. Only a fresh add also shows the success toast, before the player starts.
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NEXT, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError() {
                if(view!=null){
                    view.startPopupVideoPlayer();
                }
            }

            @Override
            public void onSuccess() {
                if(view!=null){
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                    view.startPopupVideoPlayer();
                }
            }
        });
    }

    @Override
    public void onClickPlayNow(FeedItem feedItem) {
        // With PLAY_NOW, duplicate and success are handled the same way: the popup player starts
        // and no toast is shown.
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NOW, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError() {
                if(view!=null){
                    view.startPopupVideoPlayer();
                }
            }

            @Override
            public void onSuccess() {
                if(view!=null){
                    view.startPopupVideoPlayer();
                }
            }
        });
    }

    @Override
    public void onClickAddToFavorite(FeedItem feedItem) {
        // Handled like the PLAY_LAST queue action, except that the duplicate toast names the
        // favorites list.
        feedDb.addToFavList(feedItem, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError() {
                if(view!=null){
                    view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video),context.getString(R.string.title_favorites)));
                }
            }

            @Override
            public void onSuccess() {
                if(view!=null){
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                }
            }
        });
    }

    @Override
    public void onClickAddToPlayList(final FeedItem feedItem) {
        // Only loads the saved playlists so the view can offer a choice. The add itself comes
        // later through onClickAddToSelectedPlaylist or onClickAddToNewPlaylist.
        feedDb.getPlayLists(new FeedDb.CallbackLoadData<List<PlaylistItem>>() {
            @Override
            public void onSuccess(List<PlaylistItem> data) {
                if(view!=null){
                    view.showPlaylistChooserDialog(feedItem,data);
                }
            }

            @Override
            public void onDataNotAvailable() {
                if(view!=null){
                    // When no playlists are stored, the chooser still opens, with an empty list.
                    view.showPlaylistChooserDialog(feedItem,new ArrayList<PlaylistItem>());
                }
            }
        });
    }

    @Override
    public void onClickAddToSelectedPlaylist(FeedItem feedItem, final PlaylistItem playlistItem) {
        // playlistItem is final so the anonymous callback can put the chosen playlist's name into
        // the duplicate-video toast.
        feedDb.addToPlaylist(feedItem, playlistItem, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError() {
                if(view!=null){
                    view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video),playlistItem.getName()));
                }
            }

            @Override
            public void onSuccess() {
                if(view!=null){
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                }
            }
        });
    }

    @Override
    public void onClickAddToNewPlaylist(FeedItem feedItem, String playlistName) {
        // Here the duplicate check is on the playlist name, so the error toast uses the
        // duplicate-name message and takes no format argument.
        feedDb.addToNewPlaylist(feedItem, playlistName, new FeedDb.CallbackAddToNewPlaylist() {
            @Override
            public void onDuplicatePlaylistError() {
                if(view!=null){
                    view.showToast(context.getString(R.string.toast_playlist_error_duplicate_name));
                }
            }

            @Override
            public void onSuccess() {
                if(view!=null){
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                }
            }
        });
    }

    @Override
    public void onClickDeleteFromPlaylist(FeedItem feedItem) {
        // The item is removed from the playlist identified by this presenter's playlistId.
        feedDb.deleteFromPlaylist(playlistId, feedItem, new FeedDb.CallbackDeleteItem() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFeedNotFound() {

            }
        });
    }
}
