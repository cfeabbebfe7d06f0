package com.pelririo.floatingplayer.util.youtube;

import com.pelririo.floatingplayer.net.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks up the progressive streams of a YouTube video through the video-info endpoint, and picks
 * and orders streams for playback. findMedia does blocking network I/O, so it must run off the
 * main thread.
 */
public class PlayBackHelper {

    private static final String URL_VIDEO_INFO = "https://www.youtube.com/get_video_info?video_id=";

    private static final String KEY_STREAM_MAP = "url_encoded_fmt_stream_map";

    private static final String CHARSET = "UTF-8";

    /**
     * Streams of the last findMedia, keyed by format id (itag). Null until a lookup found at least
     * one stream.
     */
    private Map<Integer, VideoStream> mediaUrlList;

    public PlayBackHelper() {
    }

    /**
     * Fetches the video info of youtubeId and keeps its streams for getMediaUrlList. An error
     * answer (no stream map) or an answer without usable streams leaves the list null.
     *
     * @throws IOException when the request fails or answers with a status other than 200
     */
    public void findMedia(String youtubeId) throws IOException {
        mediaUrlList = null;
        String url = NetworkUtil.resolveUrl(URL_VIDEO_INFO + URLEncoder.encode(youtubeId, CHARSET));
        Map<String, String> info = parseForm(fetch(url));
        String streamMap = info.get(KEY_STREAM_MAP);
        if (streamMap == null || streamMap.isEmpty()) {
            return;
        }

        Map<Integer, VideoStream> streams = new LinkedHashMap<>();
        for (String entry : streamMap.split(",")) {
            Map<String, String> fields = parseForm(entry);
            String itag = fields.get("itag");
            String streamUrl = fields.get("url");
            if (itag == null || streamUrl == null || streamUrl.isEmpty()) {
                continue;
            }
            int id;
            try {
                id = Integer.parseInt(itag.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            streams.put(id, new VideoStream(id, getResolutionLabel(fields.get("quality")), streamUrl));
        }
        if (!streams.isEmpty()) {
            mediaUrlList = streams;
        }
    }

    /**
     * @return The streams keyed by format id, or null when the lookup failed or found none. Never
     * an empty map.
     */
    public Map<Integer, VideoStream> getMediaUrlList() {
        return mediaUrlList;
    }

    /**
     * @return The stream whose id is quality; otherwise (including quality -1) the first stream of
     * getSortedStreamList, that is the highest resolution. Null only for a null or empty map.
     */
    public static VideoStream getSelectedMediaStream(Map<Integer, VideoStream> streamMap, int quality) {
        if (streamMap == null || streamMap.isEmpty()) {
            return null;
        }
        VideoStream selected = streamMap.get(quality);
        if (selected != null) {
            return selected;
        }
        return getSortedStreamList(streamMap).get(0);
    }

    /**
     * @return The streams ordered by the number in their resolution label, highest first; equal
     * numbers are ordered by id. Labels without a number come last.
     */
    public static List<VideoStream> getSortedStreamList(Map<Integer, VideoStream> streamMap) {
        List<VideoStream> list = new ArrayList<>(streamMap.values());
        Collections.sort(list, new Comparator<VideoStream>() {
            @Override
            public int compare(VideoStream a, VideoStream b) {
                int heightA = getResolutionNumber(a.getResolution());
                int heightB = getResolutionNumber(b.getResolution());
                if (heightA != heightB) {
                    return heightA > heightB ? -1 : 1;
                }
                return a.getId() < b.getId() ? -1 : (a.getId() == b.getId() ? 0 : 1);
            }
        });
        return list;
    }

    /**
     * Maps the quality names of the video info to a height label, for example hd720 to 720p. An
     * unknown name is returned as it is.
     */
    private static String getResolutionLabel(String quality) {
        if (quality == null) {
            return "";
        }
        switch (quality) {
            case "hd1080":
                return "1080p";
            case "hd720":
                return "720p";
            case "large":
                return "480p";
            case "medium":
                return "360p";
            case "small":
                return "240p";
            case "tiny":
                return "144p";
            default:
                return quality;
        }
    }

    /**
     * @return The digits of a label read as a number (720 for "720p"), 0 when it has none
     */
    private static int getResolutionNumber(String resolution) {
        if (resolution == null) {
            return 0;
        }
        String digits = resolution.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Splits an application/x-www-form-urlencoded string into its decoded keys and values.
     */
    private static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int index = pair.indexOf('=');
            String key = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            values.put(URLDecoder.decode(key, CHARSET), URLDecoder.decode(value, CHARSET));
        }
        return values;
    }

    /**
     * GETs url and returns its body as UTF-8 text.
     */
    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString(CHARSET);
        } finally {
            connection.disconnect();
        }
    }
}
