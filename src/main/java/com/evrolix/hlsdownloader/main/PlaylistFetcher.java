/*
 * Downloads one HLS playlist on the thread that runs it and hands a media playlist to a callback.
 * run makes up to three attempts, and each attempt calls fetchPlaylist. fetchPlaylist sends an
 * uncached GET with the caller's headers, parses the body, and accepts only an HlsMediaPlaylist.
 * cancel sets a volatile flag that run and fetchPlaylist check between steps. Once the flag is
 * seen, no callback fires.
 */
package com.evrolix.hlsdownloader.main;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.evrolix.hlsdownloader.model.HttpHeader2;
import com.evrolix.hlsdownloader.model.exceptions.MasterPlaylistException;
import com.evrolix.hlsdownloader.model.from_exo.HlsMediaPlaylist;
import com.evrolix.hlsdownloader.model.from_exo.ParsedPlaylist;
import com.evrolix.hlsdownloader.model.from_exo.PlaylistParser;

import java.io.IOException;
import java.util.List;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

public class PlaylistFetcher implements Runnable {

    private List<HttpHeader2> headers;
    private String playlistUrl;
    private PlaylistCallback callback;
    /**
     * Volatile so that a cancel from another thread is seen by the running fetch without locking.
     */
    private volatile boolean cancelled;

    public PlaylistFetcher(@NonNull String playlistUrl, List<HttpHeader2> headers, @NonNull PlaylistCallback callback) {
        this.playlistUrl = playlistUrl;
        this.headers = headers;
        this.callback = callback;
        cancelled = false;
    }


    @Override
    public void run() {
        // Counts attempts: a failing IOException is retried at once, with no delay, until three
        // attempts have been made.
        int retry = 0;
        HlsMediaPlaylist mediaPlaylist = null;
        while (retry < 3) {
            retry++;
            try {
                mediaPlaylist = fetchPlaylist();
                // A cancel that arrives during the fetch suppresses both callbacks, even when a
                // playlist was parsed.
                if (cancelled) return;
                if (mediaPlaylist != null) {
                    callback.onSuccess(mediaPlaylist);
                } else callback.onFailure(new IOException());
                return;
            } catch (IOException e) {
                e.printStackTrace();
                if (cancelled) return;
                // Only the third failure reaches the callback, with that attempt's exception;
                // failures one and two are only printed.
                if (retry >= 3) callback.onFailure(e);
            }

        }
    }

    private HlsMediaPlaylist fetchPlaylist() throws IOException {
        Response response = null;
        try {
            Request.Builder builder = new Request.Builder()
                    .cacheControl(new CacheControl.Builder().noStore().build())
                    .url(playlistUrl)
                    .get();

            // Request.Builder.header replaces any earlier value with the same name, so the last of
            // duplicate names wins.
            if (headers != null && headers.size() > 0) {
                for (HttpHeader2 header : headers) {
                    builder.header(header.getName(), header.getValue());
                }
            }

            // The result is checked for null as well as for an unsuccessful status, and both raise
            // the same IOException, so both are retried.
            response = HttpClientManager.execute(builder.build());
            if (response == null || !response.isSuccessful()) {
                throw new IOException(String.format("Response null or unsuccessful while fetching playlist links on %s", playlistUrl));
            }

            // Returning null here tells run that the fetch was cancelled; run checks the flag
            // before it looks at the result.
            if (cancelled) return null;


            ParsedPlaylist parsedPlaylist = new PlaylistParser()
                    .parse(Uri.parse(playlistUrl), response.body().byteStream());
            // Any other parse result, such as a master playlist, becomes an exception, so callers
            // only ever receive a media playlist.
            if (parsedPlaylist != null && parsedPlaylist instanceof HlsMediaPlaylist) {
                return (HlsMediaPlaylist) parsedPlaylist;
            } else throw new MasterPlaylistException("Unable to parse ad HlsMediaPlaylist");

        } finally {
            // The response is closed on every path, including failures while parsing; an error
            // during the close is ignored so it cannot hide the real result.
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public interface PlaylistCallback {
        void onSuccess(HlsMediaPlaylist result);

        void onFailure(Exception e);
    }
}
