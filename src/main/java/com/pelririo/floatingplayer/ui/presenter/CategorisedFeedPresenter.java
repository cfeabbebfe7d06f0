/*
 * Loads a video list for one category in two network steps and hands it to a view, then routes
 * per-video menu actions to the local feed database. onStart shows a list the caller already
 * supplied; otherwise fetchFeed runs a search whose query comes from the category id, collects the
 * video ids of its hits, and fetchVideoInfo asks for details of those ids, whose result goes to
 * the view. Every asynchronous callback reads the shared view field, which onDestroy sets to null,
 * so each one checks it before touching the screen. Playlist, queue and favourites actions pass a
 * callback to FeedDb that turns its outcome into a toast or a player start.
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
import com.pelririo.floatingplayer.ui.contract.CategorisedFeedContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategorisedFeedPresenter implements CategorisedFeedContract.Presenter {

    /**
     * Null after onDestroy; every network and database callback tests it, so a reply that arrives
     * late is dropped instead of reaching a destroyed screen.
     */
    private CategorisedFeedContract.View view;
    private final Context context;
    /**
     * Obtained once from FeedDbSource.getInstance in the constructor and cleared in onDestroy; the
     * click handlers call it with no null check, so they must only run before onDestroy.
     */
    private FeedDb feedDb;
    private final String categoryId;
    /**
     * Supplied by the caller; a non-empty list lets onStart skip both requests. Results fetched
     * later are passed to the view but are not added to this list.
     */
    private final List<FeedItem> feedItemList;
    private String categoryTitle;

    public CategorisedFeedPresenter(Context context, CategorisedFeedContract.View view,
                                    String categoryId, List<FeedItem> feedItemList,
                                    String categoryTitle) {
        this.view = view;
        this.context = context;
        this.categoryId = categoryId;
        feedDb = FeedDbSource.getInstance(context);
        this.feedItemList = feedItemList;
        this.categoryTitle = categoryTitle;
    }

    @Override
    public void onStart() {
        // Check If Feed Items Already Exist
        if (feedItemList.size() > 0) {
            // No request runs on this path, so the loading views have to be hidden here before the
            // cached list is shown.
            view.hideLoadingViews();
            view.loadData(feedItemList);
        } else {
            // An empty list starts the two-request fetch; the progress view stays up until a
            // response or a failure arrives.
            fetchFeed();
        }
    }

    /**
     * First request: a video search whose query text depends on categoryId. It does nothing once
     * onDestroy has cleared the view.
     */
    private void fetchFeed() {
        if (view != null) {
            view.showProgressView();

            // Find Current Country
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The ISO country code of the SIM is sent as the regionCode option of the search.
            String countryCode = tm.getSimCountryIso();

            Map<String, String> options = new HashMap<>();
            options.put("q",getSearchText());
            options.put("key", "YOUR_API_KEY");
            options.put("part", "snippet");
            options.put("type", "video");
            // Caps the search at 50 hits, which also bounds how many ids the details request
            // carries.
            options.put("maxResults", "50");
            options.put("videoDuration", "medium");
            options.put("order", "relevance");
            options.put("regionCode", countryCode);

            Call<CategorisedResp> call = AppController.getApiService()
                    .getCategorisedList(ApiService.URL_YOUTUBE_CATEGORISED_VIDEO,options);
            // enqueue runs the request asynchronously and reports through this callback, so
            // fetchFeed returns before any result exists.
            call.enqueue(new Callback<CategorisedResp>() {
                @Override
                public void onResponse(Call<CategorisedResp> call,
                                       Response<CategorisedResp> response) {
                    if (view != null) {
                        // Retrofit's body() is null for a non-success HTTP status, and
                        // handleResponse treats that as an error and shows the retry view.
                        handleResponse(response.body());
                    }
                }

                @Override
                public void onFailure(Call<CategorisedResp> call, Throwable t) {
                    if (view != null) {
                        view.showRetryView();
                        view.showToast(context.getString(R.string.toast_msg_network_error));
                    }
                }
            });
        }
    }

    /**
     * Maps each of the category ids that CategoryPresenter offers to a fixed search phrase by
     * exact string comparison. Any other id, including one with extra spaces, returns the empty
     * string, which is still sent as q.
     */
    private String getSearchText() {
        String searchString = "";

        if (categoryId.equals("44")) {
            searchString = "upcoming movies  MovieClips Trailers";
        }else if (categoryId.equals("2")) {
            searchString = "Evo TV";
        }else if (categoryId.equals("10")) {
            searchString = "top vevo music";
        }else if (categoryId.equals("15")) {
            searchString = "BBC Earth";
        }else if (categoryId.equals("17")) {
            searchString = "Red Bull sports";
        }else if (categoryId.equals("19")) {
            searchString = "Expert Vagabond";
        }else if (categoryId.equals("20")) {
            searchString = "upcoming Game Trailers";
        }else if (categoryId.equals("21")) {
            searchString = "Casey Neistat";
        }else if (categoryId.equals("24")) {
            searchString = "Just for laughs gags";
        }else if (categoryId.equals("25")) {
            searchString = "The New York Times";
        }else if (categoryId.equals("26")) {
            searchString = "lifestyle Tess Christine";
        }else if (categoryId.equals("28")) {
            searchString = "Latest Google technology";
        }else if (categoryId.equals("1")) {
            searchString = "latest full movies";
        }else if (categoryId.equals("32")) {
            searchString = "Extreme sports";
        }else if (categoryId.equals("35")) {
            searchString = "documentary national geographic";
        }else if (categoryId.equals("37")) {
            searchString = "top family vloggers SACCONEJOLYs";
        }else if (categoryId.equals("39")) {
            searchString = "haunted houses around the world";
        }

        return searchString;
    }

    /**
     * Handles the search result: a missing body or item list shows the retry view and a
     * network-error toast, an empty list shows the no-items view, and anything else goes on to the
     * details request. It is only called from a callback that has already checked the view.
     */
    private void handleResponse(CategorisedResp response) {

        // Check api returned valid data
        if (response == null || response.getItems() == null) {
            view.showRetryView();
            view.showToast(context.getString(R.string.toast_msg_network_error));
            return;
        }

        // Check api returned data is not empty
        if (response.getItems().size() > 0) {
            fetchVideoInfo(response.getItems());
        } else {
            view.showNoItemsFoundView();
        }
    }

    /**
     * Second request, for details of the search hits. Hits without an id object or with an empty
     * videoId are skipped and the rest are sent as one comma-separated id value: for hits with ids
     * v1, a null id and v2, the value is "v1,v2".
     */
    private void fetchVideoInfo(List<Item> items) {
        if (view != null) {
            Map<String, String> options = new HashMap<>();

            List<String> videoIdList = new ArrayList<>();
            for (Item item:items) {
                if (item.getId() != null
                        && !TextUtils.isEmpty(item.getId().getVideoId())) {
                    videoIdList.add(item.getId().getVideoId());
                }
            }

            options.put("id", TextUtils.join(",",videoIdList));
            options.put("key", "YOUR_API_KEY");
            // Asks for the snippet, contentDetails and statistics parts of every listed video in
            // this one call.
            options.put("part", "snippet,contentDetails,statistics");

            Call<PopularFeedResp> call = AppController.getApiService()
                    .getPopularFeed(ApiService.URL_YOUTUBE_VIDEOS,options);
            call.enqueue(new Callback<PopularFeedResp>() {
                @Override
                public void onResponse(Call<PopularFeedResp> call,
                                       Response<PopularFeedResp> response) {
                    if (view != null) {
                        // Loading views are hidden before the body is checked, so a retry or
                        // no-items view that handleResponse shows next replaces the progress view.
                        view.hideLoadingViews();
                        handleResponse(response.body());
                    }
                }

                @Override
                public void onFailure(Call<PopularFeedResp> call, Throwable t) {
                    if (view != null) {
                        view.showRetryView();
                        view.showToast(context.getString(R.string.toast_msg_network_error));
                    }
                }
            });
        }
    }

    /**
     * Overload for the details response, picked by argument type; a non-empty list goes to
     * view.loadData and ends the fetch that fetchFeed began.
     */
    private void handleResponse(PopularFeedResp response) {

        // Check api returned valid data
        if (response == null || response.getFeedItems() == null) {
            view.showRetryView();
            view.showToast(context.getString(R.string.toast_msg_network_error));
            return;
        }

        // Check api returned data is not empty
        if (response.getFeedItems().size() > 0) {
            view.loadData(response.getFeedItems());
        } else {
            view.showNoItemsFoundView();
        }
    }

    /**
     * After this both view and feedDb are null; the asynchronous callbacks check view, but the
     * click handlers below use feedDb directly and must not be called afterwards.
     */
    @Override
    public void onDestroy() {
        view = null;
        feedDb = null;
    }

    /**
     * A retry starts again from the search request, so both requests run again.
     */
    @Override
    public void onClickRetryView() {
        fetchFeed();
    }

    /**
     * Loads the stored playlists for the chooser dialog; when none are available the dialog still
     * opens, with an empty list.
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
                    view.showPlaylistChooserDialog(feedItem, new ArrayList());
                }
            }
        });
    }

    /**
     * playList is final because the duplicate callback reads its name for the message: a duplicate
     * in a playlist named Road formats the duplicate-video string with Road.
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
     * A name that clashes with an existing playlist gives the duplicate-name toast; otherwise the
     * success toast is shown.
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

    /**
     * Queues the item with FeedDbSource.PLAY_LAST; unlike play next and play now, this action
     * never starts the player.
     */
    @Override
    public void onClickAddToQueue(FeedItem feedItem) {
        // A duplicate is reported with the queue's title in the message.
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
     * The player starts whether or not the video was already queued. The success
     * toast shows only when it was newly added.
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
     * The player starts on both outcomes and no toast is shown.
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
     * Duplicate handling matches the queue's, with the favourites title filling the
     * duplicate-video message.
     */
    @Override
    public void onClickAddToFavorite(FeedItem feedItem) {
        feedDb.addToFavList(feedItem, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError() {
                if (view != null) {
                    view.showToast(String.format(context.
                                    getString(R.string.toast_playlist_error_duplicate_video),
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
