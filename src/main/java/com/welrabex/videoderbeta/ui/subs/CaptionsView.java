/*
 * Draws timed captions for a player from a subtitle file. setCaptionsSource clears the current
 * captions and starts a background thread that reads the file into memory and decodes it with
 * ExoPlayer's default subtitle decoders. The result is handed back on the main thread and kept
 * only if no newer source was set meanwhile. A self-rescheduling ticker on the main handler asks
 * the decoded Subtitle for the cues at the player's position and pushes them into a SubtitleView.
 * The ticker runs only while both a player and a subtitle exist and the view is attached.
 */
package com.welrabex.videoderbeta.ui.subs;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleDecoderFactory;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;
import com.google.android.exoplayer2.ui.SubtitleView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Shows the captions of a subtitle file over a video: the file is loaded and decoded off the main
 * thread, then the cues of the player's position are drawn ten times a second.
 */
public class CaptionsView extends FrameLayout {
    /**
     * Both the caption refresh interval and the pause between decoder polls, in milliseconds.
     */
    private static final long TICK_MS = 100;

    private final SubtitleView subtitleView;
    /**
     * Main-thread handler. The ticker and the hand-back of load results both run here, so subtitle
     * and sourceVersion are only changed on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoView player;
    private Subtitle subtitle;
    /** Bumped on every new source, so a slow load for an old source is dropped. */
    private int sourceVersion;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Defaults to no cues, so the view is cleared whenever the player or subtitle is
            // missing.
            List<Cue> cues = Collections.emptyList();
            if (player != null && subtitle != null) {
                // The player reports milliseconds and getCues takes microseconds, e.g. 2500 ms
                // becomes 2,500,000 µs.
                cues = subtitle.getCues(player.getCurrentPosition() * 1000L);
            }
            subtitleView.setCues(cues);
            // Reschedules only while both are present; otherwise this run clears the cues and the
            // loop stops.
            if (player != null && subtitle != null) handler.postDelayed(this, TICK_MS);
        }
    };

    public CaptionsView(Context context) {
        this(context, null);
    }

    public CaptionsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        subtitleView = new SubtitleView(context);
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    /**
     * The player whose position picks the cues; null stops the captions.
     */
    public void setPlayer(@Nullable VideoView player) {
        this.player = player;
        // Restarting shows the new player's cues, or clears them, without waiting a tick.
        restartTicker();
    }

    /**
     * Loads captions from uri (http(s), file or content) with the given request headers. A null
     * uri or a type without a decoder clears them.
     */
    public void setCaptionsSource(@Nullable final Uri uri, @Nullable final Map<String, String> headers, @Nullable final String mimeType) {
        // Each call gets a new version number. A load only applies its result if this is still the
        // newest one.
        final int version = ++sourceVersion;
        // Old captions disappear at once instead of staying up while the new file loads.
        subtitle = null;
        restartTicker();
        if (uri == null || mimeType == null) return;
        // One loader thread per source; an older thread is not stopped, its result is simply
        // ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Subtitle loaded = load(uri, headers, mimeType);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: source A got version 1, then source B got 2. When A finishes, 1
                        // != 2, so A's subtitle is discarded.
                        if (version != sourceVersion) return;
                        // loaded is null after any failure, and then the ticker just clears and
                        // stops.
                        subtitle = loaded;
                        restartTicker();
                    }
                });
            }
        }, "captions-loader").start();
    }

    private void restartTicker() {
        // Removing the pending run first keeps a single ticker chain; the direct run updates the
        // cues immediately.
        handler.removeCallbacks(ticker);
        ticker.run();
    }

    @Nullable
    private Subtitle load(Uri uri, @Nullable Map<String, String> headers, String mimeType) {
        SubtitleDecoder decoder = null;
        try {
            // The whole file is held in memory before decoding.
            byte[] data = read(uri, headers);
            // The decoder is picked from the MIME type; an unsupported type throws here and ends
            // in the catch with null.
            decoder = SubtitleDecoderFactory.DEFAULT.createDecoder(
                    Format.createTextSampleFormat(null, mimeType, 0, null));
            SubtitleInputBuffer input = decoder.dequeueInputBuffer();
            input.data = ByteBuffer.wrap(data);
            decoder.queueInputBuffer(input);
            decoder.setPositionUs(0);
            SubtitleOutputBuffer output = null;
            // Polls at most 100 times, 100 ms apart, so decoding may take about 10 seconds before
            // null is returned.
            for (int i = 0; i < 100 && output == null; i++) {
                output = decoder.dequeueOutputBuffer();
                if (output == null) Thread.sleep(TICK_MS);
            }
            // The output buffer is itself the Subtitle that is returned.
            return output;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and on failure alike.
            if (decoder != null) decoder.release();
        }
    }

    private byte[] read(Uri uri, @Nullable Map<String, String> headers) throws Exception {
        InputStream in;
        String scheme = uri.getScheme();
        // http and https go through HttpURLConnection with the given headers; every other scheme,
        // such as file or content, goes through the ContentResolver.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // setRequestProperty replaces any earlier value for the same header name.
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            in = connection.getInputStream();
        } else {
            in = getContext().getContentResolver().openInputStream(uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the stream in 8 KB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            // The stream is closed even if reading fails.
            in.close();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops refreshing while off screen; onAttachedToWindow starts it again.
        handler.removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the ticker, which stops again by itself if there is no player or subtitle.
        restartTicker();
    }
}
