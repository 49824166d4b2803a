/*
 * Receives JSON messages from page scripts in a WebView and turns them into app actions. A script
 * calls execute with a string like {"action": ..., "data": {...}}. The call is re-posted to the
 * main thread, parsed, and routed by action to handlers that build a MediaSource, an IEResult of
 * media details and formats, or a download Intent, and each result goes to the Listener. The
 * media-detail and download actions share lastActionTime, so one of them blocks both for 500 ms
 * after it goes through. The source-detection actions are never throttled.
 */
package com.welrabex.videoderbeta.fragments.browser.utils.bridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.welrabex.videoderbeta.activities.ActivityGeneralDownload;
import com.welrabex.videoderbeta.fragments.browser.utils.BrowserUtils;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.AppUtils.StringUtils;
import minelio.norderia.com.internal.api.common.UrlUtils;
import minelio.norderia.com.internal.model.Header;
import minelio.norderia.com.internal.model.IEExtraction;
import minelio.norderia.com.internal.model.IEResult;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaFormat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    /**
     * Used only as the package context for the download Intent.
     */
    private Context context;
    /**
     * Receives every result; since all handlers run inside the main-thread Runnable, its callbacks
     * arrive on the main thread.
     */
    private Listener listener;
    /**
     * Time in ms of the last extraction or download handed to the listener; it starts at 0, so the
     * first request always passes the throttle.
     */
    private long lastActionTime = 0L;

    public JsBridge(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The WebView calls this from its own background thread, not the UI thread; posting to the
     * main looper moves parsing and every listener callback onto the UI thread and returns to the
     * script without waiting.
     */
    @JavascriptInterface
    public void execute(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handleMessage(message);
            }
        });
    }

    /**
     * The message must be a JSON object with a string "action"; a blank action or one not listed
     * below is ignored. Malformed JSON or any exception from a handler or the listener is caught,
     * printed and reported to Crashlytics instead of crashing the UI thread.
     */
    private void handleMessage(String message) {
        try {
            JSONObject msg = new JSONObject(message);
            String action = msg.optString("action");
            if (!StringUtils.isBlankOrInvalid(action)) {
                switch (action) {
                    case "ShowMediaDetail":
                        // Throttled and needs a data object; a request within 500 ms of the last
                        // extraction or download is dropped without notice.
                        if (isRequestAllowed() && msg.optJSONObject("data") != null) {
                            handleMediaExtraction(msg.optJSONObject("data"));
                        }
                        break;
                    case "VideoSourceDetected":
                        // The detection handlers check for null data themselves and skip the
                        // throttle, so a page can report sources at any rate.
                        handleVideoSource(msg.optJSONObject("data"));
                        break;
                    case "MultipleVideoSourceDetected":
                        handleVideoSources(msg.optJSONObject("data"));
                        break;
                    case "ShowGeneralDownload":
                        if (isRequestAllowed() && msg.optJSONObject("data") != null) {
                            handleDownloadRequest(msg.optJSONObject("data"));
                        }
                        break;
                    case "AudioSourceDetected":
                        handleAudioSource(msg.optJSONObject("data"));
                        break;
                    case "MultipleAudioSourceDetected":
                        handleAudioSources(msg.optJSONObject("data"));
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    @JavascriptInterface
    public void injectComplete(String data) {

    }

    /**
     * Reads data.videoSourceUrls and reports a MediaSource only for a non-blank URL that doesn't
     * start with "blob" and whose file name doesn't end with "m3u8"; a missing or empty array does
     * nothing.
     */
    private void handleVideoSources(JSONObject data) {
        if (data != null) {
            JSONArray videoSourceUrls = data.optJSONArray("videoSourceUrls");
            if (videoSourceUrls != null && videoSourceUrls.length() > 0) {
                try {
                    // only the first url is handled
                    String url = videoSourceUrls.getString(0);
                    if (!StringUtils.isBlankOrInvalid(url) && !url.startsWith("blob") && !BrowserUtils.getFileNameFromUrl(url).endsWith("m3u8")) {
                        MediaSource mediaSource = new MediaSource();
                        mediaSource.setUrl(url);
                        // When the file name has no dot at all the extension defaults to "mp4",
                        // otherwise it stays null: a name "clip" gets "mp4" while "clip.webm"
                        // keeps null.
                        if (BrowserUtils.getFileNameFromUrl(url).lastIndexOf(".") == -1) {
                            mediaSource.setExtension("mp4");
                        }
                        listener.onMediaSource(mediaSource);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Same rules as handleVideoSources but for data.audioSourceUrls, with an extension-less name
     * defaulting to "mp3".
     */
    private void handleAudioSources(JSONObject data) {
        if (data != null) {
            JSONArray audioSourceUrls = data.optJSONArray("audioSourceUrls");
            if (audioSourceUrls != null && audioSourceUrls.length() > 0) {
                try {
                    String url = audioSourceUrls.getString(0);
                    if (!StringUtils.isBlankOrInvalid(url) && !url.startsWith("blob") && !BrowserUtils.getFileNameFromUrl(url).endsWith("m3u8")) {
                        MediaSource mediaSource = new MediaSource();
                        mediaSource.setUrl(url);
                        if (BrowserUtils.getFileNameFromUrl(url).lastIndexOf(".") == -1) {
                            mediaSource.setExtension("mp3");
                        }
                        listener.onMediaSource(mediaSource);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Single-URL form reading data.videoSourceUrl under the same blob, m3u8 and extension rules; a
     * missing key gives null and no source reaches the listener.
     */
    private void handleVideoSource(JSONObject data) {
        if (data != null) {
            String url = data.optString("videoSourceUrl", null);
            if (!StringUtils.isBlankOrInvalid(url) && !url.startsWith("blob") && !BrowserUtils.getFileNameFromUrl(url).endsWith("m3u8")) {
                MediaSource mediaSource = new MediaSource();
                mediaSource.setUrl(url);
                if (BrowserUtils.getFileNameFromUrl(url).lastIndexOf(".") == -1) {
                    mediaSource.setExtension("mp4");
                }
                listener.onMediaSource(mediaSource);
            }
        }
    }

    /**
     * Audio counterpart of handleVideoSource, reading data.audioSourceUrl and defaulting an
     * extension-less name to "mp3".
     */
    private void handleAudioSource(JSONObject data) {
        if (data != null) {
            String url = data.optString("audioSourceUrl", null);
            if (!StringUtils.isBlankOrInvalid(url) && !url.startsWith("blob") && !BrowserUtils.getFileNameFromUrl(url).endsWith("m3u8")) {
                MediaSource mediaSource = new MediaSource();
                mediaSource.setUrl(url);
                if (BrowserUtils.getFileNameFromUrl(url).lastIndexOf(".") == -1) {
                    mediaSource.setExtension("mp3");
                }
                listener.onMediaSource(mediaSource);
            }
        }
    }


    /**
     * Needs data.info.media with a "url"; without it the method returns without calling the
     * listener or touching lastActionTime. The "extract" flag defaults to true and is passed to
     * the listener unchanged.
     */
    private void handleMediaExtraction(JSONObject data) {
        IEResult result = new IEResult();
        boolean extract = data.optBoolean("extract",true);
        JSONObject info = data.optJSONObject("info");
        if (info != null) {
            JSONObject mediaInfo = info.optJSONObject("media");
            if (mediaInfo != null) {

                String url = mediaInfo.optString("url", null);
                if (url != null) {
                    // The id falls back to the URL both when the key is missing and when it is
                    // blank or invalid.
                    String mediaId = mediaInfo.optString("id", url);
                    mediaId = StringUtils.isBlankOrInvalid(mediaId) ? url : mediaId;
                    Media media = new Media(mediaId, url);

                    media.setTitle(mediaInfo.optString("title"));
                    media.setCreatorName(mediaInfo.optString("creator"));
                    // Missing numeric keys read as 0 through optLong and optInt, and missing
                    // strings as an empty string.
                    media.setDuration(mediaInfo.optLong("duration"));
                    media.setUploaderName(mediaInfo.optString("uploaderName"));
                    media.setUploaderUrl(mediaInfo.optString("uploaderUrl"));
                    media.setReleaseDate(mediaInfo.optString("releaseDate"));
                    media.setLikeCount(mediaInfo.optLong("likeCount"));
                    media.setLikeCountString(mediaInfo.optString("likeCountString"));
                    media.setDislikeCount(mediaInfo.optLong("dislikeCount"));
                    media.setDislikeCountString(mediaInfo.optString("dislikeCountString"));
                    media.setAgeLimit(mediaInfo.optInt("ageLimit"));
                    media.setDescription(mediaInfo.optString("description"));
                    // optDouble gives NaN for a missing averageRating, so the rating becomes
                    // Float.NaN rather than 0.
                    media.setAverageRating((float) mediaInfo.optDouble("averageRating"));
                    media.setAllThumbnailUrls(mediaInfo.optString("thumbnail"));
                    media.setLicense(mediaInfo.optString("license"));
                    media.setRepostCount(mediaInfo.optLong("repostCount"));
                    media.setRepostCountString(mediaInfo.optString("repostCountString"));
                    media.setCategories(mediaInfo.optString("categories"));
                    media.setTags(mediaInfo.optString("tags"));


                    result.setMedia(media);


                    // Stays empty when info.formats is missing, and the result is still delivered
                    // with no extractions.
                    ArrayList<IEExtraction> ieExtractions = new ArrayList<>();

                    JSONArray formatsArray = info.optJSONArray("formats");
                    if (formatsArray != null) {
                        ArrayList<MediaFormat> mediaFormats = new ArrayList<>();
                        for (int i = 0; i < formatsArray.length(); i++) {
                            // Entries of formats that aren't JSON objects are skipped.
                            JSONObject formatObject = formatsArray.optJSONObject(i);
                            if (formatObject != null) {
                                MediaFormat format = new MediaFormat();

                                format.setFormatId(formatObject.optString("tag", "none"));
                                format.setEncrypted(formatObject.optBoolean("hasAudioStream", false));
                                format.setAudioOnly(formatObject.optBoolean("hasVideoStream", false));
                                format.setLive(formatObject.optBoolean("hasImageStream", false));
                                format.setSampleRate(formatObject.optInt("imageWidth"));
                                format.setColorDepth(formatObject.optInt("imageHeight"));
                                format.setHeight(formatObject.optInt("videoHeight"));
                                format.setWidth(formatObject.optInt("videoWidth"));
                                format.setLabel(formatObject.optString("extension"));
                                format.setBitrate((long) formatObject.optInt("videoBitrate"));
                                format.setContentLength((long) formatObject.optInt("audioBitrate"));
                                format.setDurationMs((long) formatObject.optInt("totalBitrate"));
                                format.setFps(formatObject.optInt("videoFrameRate"));
                                format.setUrl(formatObject.optString("downloadUrl", ""));
                                format.setContainer(formatObject.optString("quality", null));
                                format.setEncryptionKey(formatObject.optString("audioCodec"));
                                format.setInitUrl(formatObject.optString("audioEncodingExtra"));
                                format.setLanguage(formatObject.optString("containerFormat"));
                                format.setManifestUrl(formatObject.optString("containerFormatExtra"));
                                format.setVideoCodec(formatObject.optString("videoCodec"));
                                format.setAudioCodec(formatObject.optString("videoEncodingExtra"));
                                format.setPlayable(formatObject.optBoolean("expirableDownloadLink", true));

                                // Only header entries with a non-blank name and value are kept,
                                // and setHeaders is never called with an empty list.
                                JSONArray headersArray = formatObject.optJSONArray("headers");
                                if (headersArray != null && headersArray.length() > 0) {
                                    List<Header> headers = new ArrayList<>();
                                    for (int j = 0; j < headersArray.length(); j++) {
                                        JSONObject headerObject = headersArray.optJSONObject(j);
                                        if (headerObject != null) {
                                            String headerName = headerObject.optString("name");
                                            String headerValue = headerObject.optString("value");
                                            if (!StringUtils.isBlankOrInvalid(headerName) && !StringUtils.isBlankOrInvalid(headerValue)) {
                                                headers.add(new Header(headerName, headerValue));
                                            }
                                        }
                                    }

                                    if (headers.size() > 0) {
                                        format.setHeaders(headers);
                                    }
                                }
                                mediaFormats.add(format);
                            }

                        }
                        // Runs over the whole list before any extraction, so extract sees the
                        // normalized formats.
                        UrlUtils.normalizeMediaInfo(mediaFormats);

                        // A format becomes an extraction only if extract returns non-null with
                        // format info and a non-blank download link; the rest are dropped.
                        for (MediaFormat mediaFormat : mediaFormats) {
                            IEExtraction ieExtraction = mediaFormat.extract(media.getMediaId());
                            if (ieExtraction != null
                                    && ieExtraction.getFormatInfo() != null
                                    && !StringUtils.isBlankOrInvalid(ieExtraction.getDownloadLink())) {
                                ieExtractions.add(ieExtraction);
                            }
                        }
                    }

                    result.setExtractions(ieExtractions);
                    // Stamped before the callback, so a second ShowMediaDetail or
                    // ShowGeneralDownload within 500 ms is ignored.
                    lastActionTime = System.currentTimeMillis();
                    listener.onExtractionResult(result, extract);
                }
            }
        }

    }

    /**
     * True only when more than 500 ms have passed: with the last action at 10,000 ms, a request at
     * 10,400 gives 400 and is dropped, one at 10,501 gives 501 and passes, and exactly 500 is
     * still dropped.
     */
    private boolean isRequestAllowed() {
        return System.currentTimeMillis() - lastActionTime > 500;
    }

    /**
     * Needs a non-blank "downloadLink"; thumbUrl and customTitle become extras only when
     * non-blank. The Intent targets ActivityGeneralDownload with ACTION_VIEW and the link as its
     * data URI, and the listener decides how to start it.
     */
    private void handleDownloadRequest(JSONObject data) {
        String downloadUrl = data.optString("downloadLink", null);
        if (!StringUtils.isBlankOrInvalid(downloadUrl)) {
            String thumbUrl = data.optString("thumbUrl", null);
            String inputTitle = data.optString("customTitle", null);
            Intent intent = new Intent(context, ActivityGeneralDownload.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(downloadUrl));
            if (!StringUtils.isBlankOrInvalid(thumbUrl)) {
                intent.putExtra("extra_thumb_url", thumbUrl);
            }
            if (!StringUtils.isBlankOrInvalid(inputTitle)) {
                intent.putExtra("extra_custom_title", inputTitle);
            }
            // Shares the throttle with media extraction, so either action blocks both for the next
            // 500 ms.
            lastActionTime = System.currentTimeMillis();
            listener.onOpenDownload(intent);
        }
    }

    /**
     * Every method here is invoked from the Runnable posted in execute, so all callbacks run on
     * the main thread.
     */
    public interface Listener {
        void onOpenDownload(Intent intent);

        void onMediaSource(MediaSource mediaSource);

        /**
         * extract is the message's own flag, true when the message left it out.
         */
        void onExtractionResult(IEResult result,boolean extract);
    }
}
