/*
 * Drives the search results screen through two chained requests: fetchFeed asks the search
 * endpoint for matching videos, fetchVideoInfo sends their ids to the videos endpoint, and the
 * second handleResponse hands the detailed items to the view. Both run asynchronously through
 * Retrofit, and every callback checks the view field first, because onDestroy clears it and a late
 * response must not touch a closed screen. Retry and a new query both restart at fetchFeed. The
 * click handlers pass the chosen FeedItem to FeedDb and turn its callbacks into toasts or the
 * start of the popup player.
 */
package com.pelririo.floatingplayer.ui.presenter;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelririo.floatingplayer.AppController;
import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.data.FeedDb;
import com.pelririo.floatingplayer.data.FeedDbSource;
import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.categorised.CategorisedResp;
import com.pelririo.floatingplayer.model.youtube.categorised.Item;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;
import com.pelririo.floatingplayer.model.youtube.video.PopularFeedResp;
import com.pelririo.floatingplayer.net.ApiService;
import com.pelririo.floatingplayer.ui.contract.SearchContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for search results. It loads in two steps: a search request for video ids matching
 * the user's query, then a videos request for their details. It also forwards playlist, queue and
 * favorite actions to FeedDb.
 */
public class SearchPresenter implements SearchContract.Presenter {

    private final Context context;
    private SearchContract.View view;
    private FeedDb feedDb;
    /**
     * Replaced by onSubmitSearchQuery, so fetchFeed always sends the latest submitted text.
     */
    private String query;

    public SearchPresenter(Context context, SearchContract.View view, String query) {
        this.view = view;
        this.context = context;
        // The shared FeedDb instance; onDestroy drops this reference along with the view.
        this.feedDb = FeedDbSource.getInstance(context);
        this.query = query;
    }

    @Override
    public void onStart() {
        fetchFeed();
    }

    /**
     * This is the first step. The query is sent as q exactly as the user entered it.
     */
    private void fetchFeed() {
        if (view != null) {
            view.showProgressView();
            // The SIM's country code becomes the regionCode filter, so results follow the country
            // of the inserted SIM.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = tm.getSimCountryIso();
            Map<String, String> options = new HashMap<>();
            options.put("q", query);
            options.put("key", "YOUR_API_KEY");
            options.put("part", "snippet");
            options.put("type", "video");
            // These filters keep only videos of medium duration, ordered by relevance, at most 50
            // hits per search; that also caps how many ids the second request carries.
            options.put("maxResults", "50");
            options.put("videoDuration", "medium");
            options.put("order", "relevance");
            options.put("regionCode", countryCode);
            Call<CategorisedResp> call = AppController.getApiService().getCategorisedList(
                    ApiService.URL_YOUTUBE_CATEGORISED_VIDEO, options);

            // The progress view stays up across this call; only the second step's response hides
            // it.
            call.enqueue(new Callback<CategorisedResp>() {
                @Override
                public void onResponse(Call<CategorisedResp> call, Response<CategorisedResp> response) {
                    if (SearchPresenter.this.view != null) {
                        // body() has the static type CategorisedResp, so this calls the search
                        // overload of handleResponse, not the video one.
                        handleResponse(response.body());
                    }
                }

                @Override
                public void onFailure(Call<CategorisedResp> call, Throwable t) {
                    if (SearchPresenter.this.view != null) {
                        view.showRetryView();
                        view.showToast(context.getString(R.string.toast_msg_network_error));
                    }
                }
            });
        }
    }

    /**
     * An empty item list means the search worked but matched nothing, so it shows the empty state
     * instead of retry; a null body, as Retrofit returns for an unsuccessful HTTP status, or null
     * items counts as a network error.
     */
    private void handleResponse(CategorisedResp response) {
        if (response != null && response.getItems() != null) {
            if (response.getItems().size() > 0) {
                fetchVideoInfo(response.getItems());
            } else {
                view.showNoItemsFoundView();
            }
        } else {
            view.showRetryView();
            view.showToast(context.getString(R.string.toast_msg_network_error));
        }
    }

    /**
     * Second step: collects the video ids of the search hits and requests their snippet,
     * contentDetails and statistics in one call.
     */
    private void fetchVideoInfo(List<Item> searchResult) {
        if (view != null) {
            Map<String, String> options = new HashMap<>();
            List<String> videoIdList = new ArrayList<>();
            for (Item item : searchResult) {
                // Hits without an id object or with an empty videoId are skipped, so they never
                // reach the id list.
                if (item.getId() != null && !TextUtils.isEmpty(item.getId().getVideoId())) {
                    videoIdList.add(item.getId().getVideoId());
                }
            }
            // The ids go as one comma-separated value, for example ids abc and xyz give
            // id=abc,xyz.
            options.put("id", TextUtils.join(",", videoIdList));
            options.put("key", "YOUR_API_KEY");
            options.put("part", "snippet,contentDetails,statistics");
            Call<PopularFeedResp> call = AppController.getApiService().getPopularFeed(
                    ApiService.URL_YOUTUBE_VIDEOS, options);

            call.enqueue(new Callback<PopularFeedResp>() {
                @Override
                public void onResponse(Call<PopularFeedResp> call, Response<PopularFeedResp> response) {
                    if (SearchPresenter.this.view != null) {
                        // Loading views are hidden before the result is handled, whether it holds
                        // items, none, or a null body.
                        view.hideLoadingViews();
                        handleResponse(response.body());
                    }
                }

                @Override
                public void onFailure(Call<PopularFeedResp> call, Throwable t) {
                    if (SearchPresenter.this.view != null) {
                        view.showRetryView();
                        view.showToast(context.getString(R.string.toast_msg_network_error));
                    }
                }
            });
        }
    }

    /**
     * Same three outcomes as the search overload, but a non-empty list is handed to the view as
     * the screen's data.
     */
    private void handleResponse(PopularFeedResp response) {
        if (response != null && response.getFeedItems() != null) {
            if (response.getFeedItems().size() > 0) {
                view.loadData(response.getFeedItems());
            } else {
                view.showNoItemsFoundView();
            }
        } else {
            view.showRetryView();
            view.showToast(context.getString(R.string.toast_msg_network_error));
        }
    }

    @Override
    public void onDestroy() {
        // Clearing view turns every pending network and FeedDb callback into a no-op, since each
        // checks it first.
        view = null;
        feedDb = null;
    }

    /**
     * The new query replaces the old one, so a later retry repeats the new search.
     */
    @Override
    public void onSubmitSearchQuery(String query) {
        this.query = query;
        fetchFeed();
    }

    @Override
    public void onClickRetryView() {
        // Repeats the whole chain from the search step with the last submitted query.
        fetchFeed();
    }

    @Override
    public void onClickAddToPlayList(final FeedItem feedItem) {
        feedDb.getPlayLists(new FeedDb.CallbackLoadData<List<PlaylistItem>>() {
            @Override
            public void onSuccess(List<PlaylistItem> list) {
                if (view != null) {
                    view.showPlaylistChooserDialog(feedItem, list);
                }
            }

            @Override
            public void onDataNotAvailable() {
                if (view != null) {
                    // With no stored playlists the chooser still opens, with an empty list.
                    view.showPlaylistChooserDialog(feedItem, new ArrayList<PlaylistItem>());
                }
            }
        });
    }

    @Override
    public void onClickAddToSelectedPlaylist(FeedItem feedItem, final PlaylistItem playlistItem) {
        feedDb.addToPlaylist(feedItem, playlistItem, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError() {
                if (view != null) {
                    // The duplicate message names the playlist the video is already in.
                    view.showToast(String.format(
                            context.getString(R.string.toast_playlist_error_duplicate_video),
                            playlistItem.getName()));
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
    public void onClickAddToNewPlaylist(FeedItem feedItem, String playListName) {
        feedDb.addToNewPlaylist(feedItem, playListName, new FeedDb.CallbackAddToNewPlaylist() {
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

    @Override
    public void onClickAddToQueue(FeedItem feedItem) {
        // The action argument is the only thing that separates the queue actions. How
        // FeedDb.addToQueue applies it is not decided here.
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_LAST,
                new FeedDb.CallbackAddToPlaylist() {
                    @Override
                    public void onDuplicateSongError() {
                        if (view != null) {
                            // The duplicate message names the playing queue instead of a playlist.
                            view.showToast(String.format(
                                    context.getString(R.string.toast_playlist_error_duplicate_video),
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

    @Override
    public void onClickPlayNext(FeedItem feedItem) {
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NEXT,
                new FeedDb.CallbackAddToPlaylist() {
                    @Override
                    public void onDuplicateSongError() {
                        if (view != null) {
                            // A video already queued still starts the popup player, just without
                            // the success toast.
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

    @Override
    public void onClickPlayNow(FeedItem feedItem) {
        // Unlike play next, neither outcome shows a toast; the player starts either way.
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NOW,
                new FeedDb.CallbackAddToPlaylist() {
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
                    // Favorites reuse the playlist duplicate message, with the favorites title in
                    // place of a playlist name.
                    view.showToast(String.format(
                            context.getString(R.string.toast_playlist_error_duplicate_video),
                            context.getString(R.string.title_favorites)));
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

}
