package com.pelririo.floatingplayer.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ApiService and answers whether a network is available.
 */
public class NetworkUtil {

    /**
     * Required by Retrofit even though every call passes an absolute URL.
     */
    private static final String BASE_URL = "https://www.googleapis.com/youtube/v3/";

    /**
     * Java system property naming another host (for example http://127.0.0.1:8089) that takes the
     * requests meant for the YouTube hosts below. Unset, the real hosts are used.
     */
    public static final String PROPERTY_YOUTUBE_HOST = "youtube.host";

    private static final String HOST_DATA_API = "www.googleapis.com";

    private static final String HOST_YOUTUBE = "www.youtube.com";

    public static ApiService getApiService() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        String url = request.url().toString();
                        String resolved = resolveUrl(url);
                        if (!resolved.equals(url)) {
                            request = request.newBuilder().url(resolved).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }

    /**
     * When the youtube.host property is set, a URL for www.googleapis.com or www.youtube.com gets
     * that property's scheme, host and port, keeping its path and query. Any other URL, or any URL
     * while the property is unset, is returned unchanged.
     */
    public static String resolveUrl(String url) {
        String youtubeHost = System.getProperty(PROPERTY_YOUTUBE_HOST);
        if (youtubeHost == null || youtubeHost.isEmpty()) {
            return url;
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl target = HttpUrl.parse(youtubeHost);
        if (httpUrl == null || target == null
                || !(HOST_DATA_API.equals(httpUrl.host()) || HOST_YOUTUBE.equals(httpUrl.host()))) {
            return url;
        }
        return httpUrl.newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build()
                .toString();
    }

    /**
     * @return true when there is an active network and it is connected
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
