/*
 * Holds a quality label paired with a URL string; each setter returns the same instance, so calls
 * can be chained, e.g. new YoutubeUrl().setQuality(q).setUrl(u).
 */
package com.pelririo.floatingplayer.model.youtube;

public class YoutubeUrl {
    private String quality;
    private String url;

    public String getQuality() {
        return quality;
    }

    public YoutubeUrl setQuality(String quality) {
        this.quality = quality;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public YoutubeUrl setUrl(String url) {
        this.url = url;
        return this;
    }
}
