/*
 * Stand-in for ExoMedia's ui.widget.VideoView (com.devbrackets.android.exomedia) in the modified
 * copy the app uses (a source URI with request headers, separate video and audio URIs); ExoMedia
 * is not served. A video player is a renderer bound to the
 * device, so this is a plain view that renders nothing: it reads the source's duration and video
 * size from its metadata, keeps the playback state and position against the clock, and calls the
 * listeners as a player would (prepared, completion, error, seek completion, video size).
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays a source: setVideoURI(uri, headers) or setVideoURI(videoUri, audioUri, headers) prepares
 * it, start() starts, pause() pauses, seekTo(ms) seeks, restart() restarts, stopPlayback() stops,
 * release() releases. Times are in milliseconds.
 */
public class VideoView extends RelativeLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnSeekCompletionListener onSeekCompletionListener;
    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;

    private Uri videoUri;
    private Uri audioUri;
    private Map<String, String> headers;
    /** Counts sources, so the answer of an earlier prepare is dropped. */
    private int sourceId;
    private boolean prepared;
    private boolean playing;
    private long durationMs;
    private long positionMs;
    private long playStartRealtime;
    private float speed = 1f;

    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            if (playing && durationMs > 0 && getCurrentPosition() >= durationMs) {
                positionMs = durationMs;
                playing = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            } else {
                scheduleCompletion();
            }
        }
    };

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener listener) {
        onSeekCompletionListener = listener;
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    /**
     * Plays uri, requested with the given headers (may be null).
     */
    public void setVideoURI(Uri uri, List<Pair<String, String>> headers) {
        setVideoURI(uri, null, headers);
    }

    /**
     * Plays a video source and a separate audio source together, both requested with the headers.
     */
    public void setVideoURI(Uri videoUri, Uri audioUri, List<Pair<String, String>> headers) {
        this.videoUri = videoUri;
        this.audioUri = audioUri;
        this.headers = new HashMap<>();
        if (headers != null) {
            for (Pair<String, String> header : headers) {
                this.headers.put(header.first, header.second);
            }
        }
        prepare();
    }

    /** Reads the source's metadata off the main thread, then reports prepared or the error. */
    private void prepare() {
        handler.removeCallbacks(completionTask);
        final int id = ++sourceId;
        final Uri uri = videoUri;
        final Map<String, String> requestHeaders = headers;
        prepared = false;
        playing = false;
        positionMs = 0;
        durationMs = 0;
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long duration = 0;
                int width = 0;
                int height = 0;
                Exception error = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    String scheme = uri.getScheme();
                    if (scheme == null || "file".equals(scheme)) {
                        File file = new File(uri.getPath());
                        if (!file.isFile()) {
                            throw new FileNotFoundException(file.getPath());
                        }
                        retriever.setDataSource(file.getPath());
                    } else if ("http".equals(scheme) || "https".equals(scheme)) {
                        retriever.setDataSource(uri.toString(), requestHeaders);
                    } else {
                        retriever.setDataSource(context, uri);
                    }
                    duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } catch (Exception e) {
                    error = e;
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                        // nothing left to free
                    }
                }
                final long finalDuration = duration;
                final int finalWidth = width;
                final int finalHeight = height;
                final Exception finalError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id == sourceId) {
                            onPrepareDone(finalDuration, finalWidth, finalHeight, finalError);
                        }
                    }
                });
            }
        }, "VideoView-prepare").start();
    }

    private static long parse(String value) {
        try {
            return value != null ? Long.parseLong(value.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void onPrepareDone(long duration, int width, int height, Exception error) {
        if (error != null) {
            if (onErrorListener != null) {
                onErrorListener.onError(error);
            }
            return;
        }
        prepared = true;
        durationMs = duration;
        if (width > 0 && height > 0 && onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(null, width, height);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared();
        }
    }

    /**
     * Whether it is playing.
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Starts or resumes playback once prepared.
     */
    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (durationMs > 0 && positionMs >= durationMs) {
            positionMs = 0;
        }
        playing = true;
        playStartRealtime = SystemClock.elapsedRealtime();
        scheduleCompletion();
    }

    /**
     * Pauses, keeping the position.
     */
    public void pause() {
        if (playing) {
            positionMs = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completionTask);
        }
    }

    /**
     * Stops playback and goes back to the start; the source stays, and start() plays it again.
     */
    public void stopPlayback() {
        pause();
        positionMs = 0;
    }

    /**
     * Plays again from the start; a source that failed is prepared again.
     */
    public void restart() {
        if (videoUri == null) {
            return;
        }
        if (!prepared) {
            prepare();
            return;
        }
        pause();
        positionMs = 0;
        start();
    }

    /**
     * Releases the source; nothing plays until a new one is given.
     */
    public void release() {
        handler.removeCallbacks(completionTask);
        sourceId++;
        prepared = false;
        playing = false;
        positionMs = 0;
        durationMs = 0;
        videoUri = null;
        audioUri = null;
    }

    /**
     * Seeks to positionMs (kept within the duration when it is known) and reports the seek.
     */
    public void seekTo(long positionMs) {
        long target = Math.max(0, durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs);
        this.positionMs = target;
        playStartRealtime = SystemClock.elapsedRealtime();
        if (playing) {
            scheduleCompletion();
        }
        if (prepared && onSeekCompletionListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onSeekCompletionListener != null) {
                        onSeekCompletionListener.onSeekComplete();
                    }
                }
            });
        }
    }

    /**
     * Sets the playback speed of the current source; false when nothing is prepared.
     */
    public boolean setPlaybackSpeedIfPrepared(float speed) {
        if (!prepared) {
            return false;
        }
        setPlaybackSpeed(speed);
        return true;
    }

    /**
     * Sets the playback speed, kept for later sources too.
     */
    public void setPlaybackSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        if (playing) {
            positionMs = getCurrentPosition();
            playStartRealtime = SystemClock.elapsedRealtime();
        }
        this.speed = speed;
        if (playing) {
            scheduleCompletion();
        }
    }

    public long getCurrentPosition() {
        if (!playing) {
            return positionMs;
        }
        long position = positionMs + (long) ((SystemClock.elapsedRealtime() - playStartRealtime) * speed);
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    /**
     * The duration in milliseconds; 0 while not prepared or when the source does not tell it.
     */
    public long getDuration() {
        return durationMs;
    }

    /**
     * How much is buffered, in percent: the whole source once prepared.
     */
    public int getBufferPercentage() {
        return prepared ? 100 : 0;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionTask);
        if (playing && durationMs > 0) {
            long left = (long) ((durationMs - getCurrentPosition()) / speed);
            handler.postDelayed(completionTask, Math.max(0, left));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(completionTask);
        super.onDetachedFromWindow();
    }
}
