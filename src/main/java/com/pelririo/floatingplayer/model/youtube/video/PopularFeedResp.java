package com.pelririo.floatingplayer.model.youtube.video;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a videos.list response. The JSON "items" are the feed items, kept in response
 * order.
 */
public class PopularFeedResp {

    @Expose
    @SerializedName("items")
    private List<FeedItem> feedItems;

    /**
     * @return The items, null when the JSON has no "items"
     */
    public List<FeedItem> getFeedItems() {
        return feedItems;
    }

}
