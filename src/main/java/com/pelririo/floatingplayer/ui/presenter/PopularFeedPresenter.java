/*
 * Builds the popular feed from a fixed YouTube playlist using two chained network requests, and
 * offers per-item actions on the FeedDb store. fetchPopularFeed requests the playlist's entries.
 * The PlayListResp overload of handleResponse passes a non-empty result to fetchVideoInfo, which
 * gathers the video ids and requests full video details. The PopularFeedResp overload then hands
 * those items to the view. A failed call, a null body or a missing item list ends in the retry
 * view with a network-error toast, and an empty list ends in the no-items view. onDestroy clears
 * the view and store fields that every callback shares.
 */
package com.pelririo.floatingplayer.ui.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.pelririo.floatingplayer.AppController;
import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.data.FeedDb;
import com.pelririo.floatingplayer.data.FeedDbSource;
import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.playlist.Item;
import com.pelririo.floatingplayer.model.youtube.playlist.PlayListResp;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;
import com.pelririo.floatingplayer.model.youtube.video.PopularFeedResp;
import com.pelririo.floatingplayer.net.ApiService;
import com.pelririo.floatingplayer.ui.contract.PopularFeedContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopularFeedPresenter implements PopularFeedContract.Presenter{
    /**
     * The playlist whose entries form the feed; it is sent as the playlistId parameter of the
     * first request.
     */
    private static final String DEFAULT_YOUTUBE_POPULAR_PLAYLIST_ID="PLx0sYbCqOb8TBPRdmBHs5Iftvv9TPboYG";
    /**
     * Becomes null in onDestroy. Each network callback checks it before touching the UI or
     * starting the next stage.
     */
    private PopularFeedContract.View view;
    private final Context context;
    /**
     * Used only by the click handlers; the feed itself comes from the network, not from the store.
     */
    private FeedDb feedDb;

    public PopularFeedPresenter(Context context, PopularFeedContract.View view) {
        this.view = view;
        this.context = context;
        feedDb = FeedDbSource.getInstance(context);
    }

    @Override
    public void onStart() {
        fetchPopularFeed();
    }

    /**
     * First stage. The options map becomes the query parameters of the playlist-items request.
     * maxResults asks for at most 50 entries, which also limits how many ids the second stage
     * sends.
     */
    private void fetchPopularFeed(){
        if(view!=null){
            view.showProgressView();
            Map<String,String> options = new HashMap<>();
            options.put("playlistId", DEFAULT_YOUTUBE_POPULAR_PLAYLIST_ID);
            options.put("key", "YOUR_YOUTUBE_API_KEY");
            options.put("part", "snippet,id,contentDetails,status");
            options.put("maxResults", "50");
            Call<PlayListResp> call = AppController.getApiService().getPlayList(ApiService.URL_YOUTUBE_PLAY_LIST,options);
            call.enqueue(new Callback<PlayListResp>() {
                @Override
                public void onResponse(Call<PlayListResp> call, Response<PlayListResp> response) {
                    // Checking view here also keeps the second request from being sent after
                    // teardown. A Retrofit body is null for a non-2xx reply, so an HTTP error
                    // reaches the retry branch of handleResponse.
                    if(view!=null){
                        handleResponse(response.body());
                    }
                }

                @Override
                public void onFailure(Call<PlayListResp> call, Throwable t) {
                    if(view!=null){
                        // Reached on a transport failure or when the body cannot be converted, not
                        // on an HTTP error status. The progress view is not hidden first.
                        view.showRetryView();
                        view.showToast(context.getString(R.string.toast_msg_network_error));
                    }
                }
            });
        }
    }

    /**
     * Does no view check of its own, because its only caller has already checked view. A null body
     * and a null item list are both treated as a network error, while an empty list counts as no
     * results.
     */
    private void handleResponse(PlayListResp resp){
        if(resp!=null && resp.getItems()!=null){
            if(resp.getItems().size()>0){
                fetchVideoInfo(resp.getItems());
            }else{
                view.showNoItemsFoundView();
            }
        }else{
            view.showRetryView();
            view.showToast(context.getString(R.string.toast_msg_network_error));
        }
    }

    /**
     * Second stage. Entries missing a snippet, resource id or video id are skipped, and the
     * remaining ids are joined with commas. For example, entries with ids a and b give id=a,b, so
     * all videos are fetched in one request.
     */
    private void fetchVideoInfo(List<Item> items){
        if(view!=null){
            Map<String,String> options = new HashMap<>();
            List<String> videoIdList = new ArrayList<>();
            for (Item item :items){
                if(item.getSnippet()!=null && item.getSnippet().getResourceId()!=null && item.getSnippet().getResourceId().getVideoId()!=null){
                    videoIdList.add(item.getSnippet().getResourceId().getVideoId());
                }
            }
            options.put("id",  TextUtils.join(",", videoIdList));
            options.put("key", "YOUR_YOUTUBE_API_KEY");
            // This request asks for statistics, which the first request did not, and it does not
            // ask for status.
            options.put("part", "snippet,contentDetails,statistics");
            Call<PopularFeedResp> call = AppController.getApiService().getPopularFeed(ApiService.URL_YOUTUBE_VIDEOS,options);
            call.enqueue(new Callback<PopularFeedResp>() {
                @Override
                public void onResponse(Call<PopularFeedResp> call, Response<PopularFeedResp> response) {
                    if(view!=null){
                        // The loading views are hidden before the body is checked, so they are
                        // gone whichever branch handleResponse takes. This is the only place in
                        // this class where hideLoadingViews is called.
                        view.hideLoadingViews();
                        handleResponse(response.body());
                    }
                }

                @Override
                public void onFailure(Call<PopularFeedResp> call, Throwable t) {
                    if(view!=null){
                        view.showRetryView();
                        view.showToast(context.getString(R.string.toast_msg_network_error));
                    }
                }
            });
        }
    }

    /**
     * Java chooses this overload for the videos response from the body's static type. As with the
     * playlist overload, its caller has already checked view.
     */
    private void handleResponse(PopularFeedResp resp){
        if(resp!=null && resp.getFeedItems()!=null){
            if(resp.getFeedItems().size()>0){
                view.loadData(resp.getFeedItems());
            }else{
                view.showNoItemsFoundView();
            }
        }else{
            view.showRetryView();
            view.showToast(context.getString(R.string.toast_msg_network_error));
        }
    }

    @Override
    public void onDestroy() {
        // Clearing view turns every pending network or store callback into a no-op for the UI.
        // Clearing feedDb means the click handlers expect not to be called after this.
        view=null;
        feedDb=null;
    }

    @Override
    public void onClickRetryView() {
        // Restarts from the first stage, so both requests are sent again.
        fetchPopularFeed();
    }

    @Override
    public void onClickAddToQueue(FeedItem feedItem) {
        // The queue actions differ only in the action passed to addToQueue and in how
        // they react to the result.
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
        // With PLAY_NEXT the popup player starts for both a duplicate and a fresh add, and only a
        // fresh add also shows the success toast.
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
        // With PLAY_NOW both outcomes just start the popup player, without a toast.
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
        // Handled like the PLAY_LAST action, but the duplicate toast is filled with the favorites
        // title.
        feedDb.addToFavList(feedItem, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError() {
                if(view!=null) {
                    view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video), context.getString(R.string.title_favorites)));
                }
            }

            @Override
            public void onSuccess() {
                if(view!=null) {
                    view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                }
            }
        });
    }

    @Override
    public void onClickAddToPlayList(final FeedItem feedItem) {
        // Loads the stored playlists so the view can show a chooser. The add itself comes later
        // through one of the two methods below.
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
                    // When no playlists exist, the chooser still opens, with an empty list.
                    view.showPlaylistChooserDialog(feedItem,new ArrayList<PlaylistItem>());
                }
            }
        });
    }

    @Override
    public void onClickAddToSelectedPlaylist(FeedItem feedItem, final PlaylistItem playlistItem) {
        // The duplicate toast names the playlist the user picked, which is why playlistItem is
        // final.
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
        // Here the duplicate check is on the new playlist's name, so this error toast takes no
        // format argument.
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
}
