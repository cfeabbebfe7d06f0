// Stand-in for ExoPlayer (r2.1.x shape)'s DefaultDataSourceFactory, written from the project's callers (not the library's code).
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes data sources that load a resource with a plain HTTP GET, sending the user agent given
 * here.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent,
                                    TransferListener<? super DataSource> listener) {
        // Context and listener are ignored here, unlike ExoPlayer, which passes both to its data
        // sources.
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            /**
             * A response outside 2xx fails with an IOException.
             */
            @Override
            public long open(Uri uri) throws IOException {
                URLConnection connection = new URL(uri.toString()).openConnection();
                // Only HTTP(S) loads here; ExoPlayer's default source also reads files, assets and
                // content URIs.
                if (!(connection instanceof HttpURLConnection)) {
                    throw new IOException("Not an HTTP address: " + uri);
                }
                HttpURLConnection http = (HttpURLConnection) connection;
                try {
                    http.setRequestMethod("GET");
                    http.setRequestProperty("User-Agent", userAgent);
                    int code = http.getResponseCode();
                    if (code < 200 || code > 299) {
                        throw new IOException("HTTP " + code + " for " + uri);
                    }
                    long length = 0;
                    InputStream in = http.getInputStream();
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            length += read;
                        }
                    } finally {
                        in.close();
                    }
                    return length;
                } finally {
                    http.disconnect();
                }
            }
        };
    }
}
