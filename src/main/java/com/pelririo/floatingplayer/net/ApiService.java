/*
 * Retrofit interface for four YouTube Data API GET requests, each taking the full endpoint URL and
 * a map of query parameters and returning a Call typed to its response model. The constants supply
 * the matching endpoint URLs to pass in.
 */
package com.pelririo.floatingplayer.net;

import com.pelririo.floatingplayer.model.youtube.categorised.CategorisedResp;
import com.pelririo.floatingplayer.model.youtube.category.CategoryResp;
import com.pelririo.floatingplayer.model.youtube.playlist.PlayListResp;
import com.pelririo.floatingplayer.model.youtube.video.PopularFeedResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    public static final String URL_YOUTUBE_CATEGORY = "https://www.googleapis.com/youtube/v3/videoCategories";
    public static final String URL_YOUTUBE_CATEGORISED_VIDEO = "https://www.googleapis.com/youtube/v3/search";
    public static final String URL_YOUTUBE_PLAY_LIST = "https://www.googleapis.com/youtube/v3/playlistItems";
    public static final String URL_YOUTUBE_VIDEOS = "https://www.googleapis.com/youtube/v3/videos";


    @GET
    Call<CategoryResp> getCategoryList(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<CategorisedResp> getCategorisedList(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<PlayListResp> getPlayList(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<PopularFeedResp> getPopularFeed(@Url String url, @QueryMap Map<String, String> params);

}
