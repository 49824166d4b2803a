/*
 * Fills in missing byte sizes for a list of download tasks on a background task, then hands the
 * same list back through the callback. resolveTasks walks the list, fillSize picks the one or two
 * downloads inside each task type, isHlsStream decides how each one is measured, and fetchSize
 * sends a GET request. For plain files fetchSize reads Content-Length; for HLS it parses the
 * manifest and estimates the size from duration and bitrate. Sizes are written into the task
 * objects themselves, so the caller sees them in the list it passed in.
 */
package com.welrabex.videoderbeta.fragments.media_detail.a.a.a;

import android.content.Context;
import android.net.Uri;

import com.welrabex.videoderbeta.network.HttpClient;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.libs.google_exo_partial.manifest.GroupBase;
import minelio.norderia.com.internal.libs.google_exo_partial.manifest.GroupParser;
import minelio.norderia.com.internal.libs.google_exo_partial.manifest.SizedGroup;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.libs.response.ThreadedTask;
import minelio.norderia.com.internal.model.Header;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadSizeLoader extends ThreadedTask<List<VideoderTask>, List<VideoderTask>> {
    public DownloadSizeLoader(Context context,
                              List<VideoderTask> arg,
                              AsyncOperation.ResponseCallback<List<VideoderTask>> callback) {
        super(context, arg, callback);
    }

    @Override
    protected List<VideoderTask> compute() {
        return resolveTasks();
    }

    /**
     * Once the task is cancelled the remaining entries are no longer measured, but the loop still
     * runs to the end. It publishes the whole list after every entry, so progress listeners see
     * sizes fill in one task at a time.
     */
    protected List<VideoderTask> resolveTasks(){
        for(VideoderTask t : arg){
            if(!isCancelled()){
                this.fillSize(t);
            }
            publishProgress(arg);
        }
        return arg;
    }

    /**
     * A size is fetched only when the stored size is zero or negative, so known sizes are never
     * requested again. A mux task holds two downloads and gets two requests, and any other task
     * type is left untouched.
     */
    private void fillSize(VideoderTask t) {
        switch (t.getType()){
            case SIMPLE_HACKED_DOWNLOAD:{
                if(t.getSimpleHackedDownload().getSize() <= 0) {
                    t.getSimpleHackedDownload().setSize(this.fetchSize(isHlsStream(t.getSimpleHackedDownload()),
                            t.getSimpleHackedDownload().getDownloadLink(), t.getSimpleHackedDownload().getHeaders(),
                            t.getSimpleHackedDownload().getFormatInfo().getBitrate()));
                }
                break;
            }
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:{
                if(t.getConversionTask().getDownloadToConvert().getSize() <= 0) {
                    t.getConversionTask().getDownloadToConvert().setSize(this.fetchSize(isHlsStream(t.getConversionTask().getDownloadToConvert()),
                            t.getConversionTask().getDownloadToConvert().getDownloadLink(), t.getConversionTask().getDownloadToConvert().getHeaders(),
                            t.getConversionTask().getDownloadToConvert().getFormatInfo().getBitrate()));
                }
                break;
            }
            case HLS_TASK:{
                if(t.getHlsTask().getDownload().getSize() <= 0) {
                    t.getHlsTask().getDownload().setSize(this.fetchSize(isHlsStream(t.getHlsTask().getDownload()),
                            t.getHlsTask().getDownload().getDownloadLink(), t.getHlsTask().getDownload().getHeaders(),
                            t.getHlsTask().getDownload().getFormatInfo().getBitrate()));
                }
                break;
            }
            case HACKED_DOWNLOAD_MUX: {
                if(t.getMuxingTask().getVideoToMux().getSize() <= 0) {
                    t.getMuxingTask().getVideoToMux().setSize(this.fetchSize(isHlsStream(t.getMuxingTask().getVideoToMux()),
                            t.getMuxingTask().getVideoToMux().getDownloadLink(), t.getMuxingTask().getVideoToMux().getHeaders(),
                            t.getMuxingTask().getVideoToMux().getFormatInfo().getBitrate()));
                }
                if(t.getMuxingTask().getAudioToMux().getSize() <= 0) {
                    t.getMuxingTask().getAudioToMux().setSize(this.fetchSize(isHlsStream(t.getMuxingTask().getAudioToMux()),
                            t.getMuxingTask().getAudioToMux().getDownloadLink(), t.getMuxingTask().getAudioToMux().getHeaders(),
                            t.getMuxingTask().getAudioToMux().getFormatInfo().getBitrate()));
                }
            }
        }
    }

    /**
     * A download counts as HLS when its link's file extension is exactly "m3u8" or its format
     * protocol is exactly "hls". Either check alone is enough, and a null extension or protocol
     * just fails that check.
     */
    private boolean isHlsStream(HackedDownload task) {
        String url = task.getDownloadLink();
        String protocol = task.getFormatInfo().getProtocol();
        String e = VideoderUtils.getFileExtension(url);
        if(e != null && e.equals("m3u8"))
            return true;
        else if(protocol != null && protocol.equals("hls"))
            return true;
        return false;
    }

    /**
     * Returns -1 in several cases: the request fails, the response is not successful, the
     * Content-Length header is absent, the manifest parses to something other than a SizedGroup,
     * or any exception is thrown. Exceptions are logged and reported, never rethrown.
     */
    protected long fetchSize(boolean isHLS, String url, List<Header> headers,
                                       long inferredBitrate){
        long size = -1;
        Response r = null;
        try {
            HttpUrl u = HttpUrl.parse(url);
            // A full GET is sent even for plain files; only the headers are read, and the body is
            // closed unread in the finally block.
            Request.Builder b = new Request.Builder().url(u).get();
            if(headers != null){
                // header() replaces any earlier value with the same name, so when the list holds a
                // duplicate name, the later entry wins.
                for (Header h : headers) {
                    b.header(h.getName(), h.getValue());
                }
            }
            r = HttpClient.execute(b.build());
            if(r != null
                    && r.isSuccessful()) {
                if(!isHLS) {
                    size = Long.parseLong(r.header("Content-Length", "-1"));
                }else {
                    GroupBase group = new GroupParser().parse(Uri.parse(url),
                            r.body().byteStream());
                    if (group instanceof SizedGroup) {
                        // estimated bytes: duration in seconds times (bitrate + 28000) bits per second
                        float t = (((SizedGroup) group).durationUs / 1000000f);
                        // For example, a 60 s manifest (durationUs 60000000) with inferredBitrate
                        // 128000 gives 60 * 156000 / 8 = 1170000 bytes. A bitrate of 0 still
                        // counts 28000 bits per second.
                        size = (long) (t * (inferredBitrate + 28 * 1000) / 8f);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }finally {
            if(r != null) {
                r.close();
            }
        }
        return size;
    }
}
