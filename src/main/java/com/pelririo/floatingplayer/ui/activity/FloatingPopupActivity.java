/*
 * Takes text shared into the app, makes sure overlay drawing is allowed, then searches YouTube
 * with that text and queues one video to play now in the floating player. Control runs from
 * onCreate to checkPermission, optionally through the system settings screen and onActivityResult,
 * then to initPlayback and processUrl. The search result feeds fetchVideoInfo, whose detailed
 * result feeds addToQueue, which starts ChatHeadService. initPlayback finishes the activity right
 * after enqueueing the search, so the network callbacks run after finish and use the activity only
 * as a Context.
 */
package com.pelririo.floatingplayer.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelririo.floatingplayer.AppController;
import com.pelririo.floatingplayer.data.FeedDb;
import com.pelririo.floatingplayer.data.FeedDbSource;
import com.pelririo.floatingplayer.model.youtube.categorised.CategorisedResp;
import com.pelririo.floatingplayer.model.youtube.categorised.Item;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;
import com.pelririo.floatingplayer.model.youtube.video.PopularFeedResp;
import com.pelririo.floatingplayer.net.ApiService;
import com.pelririo.floatingplayer.service.ChatHeadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FloatingPopupActivity extends  BaseActivity{
    private EditText mUrlEditText;
    private LinearLayout mShareViewContainer;

    /**
     * Stays empty when the intent carries no shared text, and the search then runs with that empty
     * query.
     */
    String url = "";
    private FeedDb feedDb;
    private static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 101;

    private static final int PERMISSION_READ_STORAGE = 102;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras can be null for intents without extras; the caught exception leaves url
        // unchanged so the flow still goes on.
        try {
            url = getIntent().getExtras().getString(Intent.EXTRA_TEXT);
        }catch (Exception e){

        }

        checkPermission();

    }


    /*Searches YouTube for the shared text and queues the first matching video*/
    private void processUrl(String url){
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.getSimCountryIso();

        // Search request: q is the shared text, and type limits the hits to videos with snippet
        // data.
        Map<String, String> options = new HashMap<>();
        options.put("q", url);
        options.put("key", "YOUR_YOUTUBE_API_KEY");
        options.put("part", "snippet");
        options.put("type", "video");

        Call<CategorisedResp> call = AppController.getApiService().getCategorisedList(ApiService.URL_YOUTUBE_CATEGORISED_VIDEO, options);
        call.enqueue(new Callback<CategorisedResp>() {
            @Override
            public void onResponse(Call<CategorisedResp> call, Response<CategorisedResp> response) {
                handleResponse(response.body());
            }

            @Override
            public void onFailure(Call<CategorisedResp> call, Throwable t) {
                Log.d("failure", "failed");
            }
        });
    }


    /**
     * An empty item list ends the flow silently; only a null body or a null list is logged.
     */
    private void handleResponse(CategorisedResp response){
        if (response != null && response.getItems() != null) {

            if (response.getItems().size() > 0) {
                fetchVideoInfo(response.getItems());
            }
        }else{
            Log.d("failure", "failed");
        }
    }


    /**
     * Collects the ids into one batched details request, e.g. ids abc and def become id=abc,def;
     * items without a video id are skipped.
     */
    private void fetchVideoInfo(List<Item> items){
        Map<String, String> options = new HashMap<>();
        List<String> videoIdList = new ArrayList<>();
        for (Item item : items) {
            if (item.getId() != null && !TextUtils.isEmpty(item.getId().getVideoId())) {
                videoIdList.add(item.getId().getVideoId());
            }
        }
        options.put("id", TextUtils.join(",", videoIdList));
        options.put("key", "YOUR_YOUTUBE_API_KEY");
        options.put("part", "snippet,contentDetails,statistics");
        Call<PopularFeedResp> call = AppController.getApiService().getPopularFeed(ApiService.URL_YOUTUBE_VIDEOS, options);
        call.enqueue(new Callback<PopularFeedResp>() {
            @Override
            public void onResponse(Call<PopularFeedResp> call, Response<PopularFeedResp> response) {
                handleResponse(response.body());
            }

            @Override
            public void onFailure(Call<PopularFeedResp> call, Throwable t) {
                Log.d("failure", "failed");
            }
        });

    }

    /**
     * Only the first feed item is queued, and any further results are dropped.
     */
    private void handleResponse(PopularFeedResp response){
        if (response != null && response.getFeedItems() != null) {

            if (response.getFeedItems().size() > 0) {


               addToQueue(response.getFeedItems().get(0));

            }
        }else{
            Log.d("failure", "failed");
        }
    }


    /**
     * Relies on feedDb, which initPlayback sets before the search starts.
     */
    private void addToQueue(FeedItem item) {
        feedDb.addToQueue(item, FeedDbSource.PLAY_NOW, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError() {
                // A duplicate still starts the service, so sharing a video that is already queued
                // opens the player anyway.
                ChatHeadService.startService(FloatingPopupActivity.this);

            }

            @Override
            public void onSuccess() {
                ChatHeadService.startService(FloatingPopupActivity.this);
            }
        });
    }



    @Override
    @TargetApi(Build.VERSION_CODES.M)

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the overlay request is checked again: if permission is denied, the activity closes
        // without playback, and any other request code goes straight to playback.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                finish();
            } else {
               initPlayback();
            }
        }else{
            initPlayback();
        }

    }


    private void checkPermission(){
        // Below Android M, overlay permission is granted at install, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // The package URI opens the settings page for this app only, and the result comes
                // back in onActivityResult.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }else{
                initPlayback();
            }
        }else{
            initPlayback();
        }

    }


    private void initPlayback(){
        // feedDb has to be set before processUrl, because addToQueue uses it later from the
        // network callbacks.
        feedDb = FeedDbSource.getInstance(this);
        processUrl(url);
        // Finishes at once so no screen is shown; the queued request goes on in the background.
        finish();
    }


}
