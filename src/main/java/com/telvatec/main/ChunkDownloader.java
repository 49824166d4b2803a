package com.telvatec.main;

import android.content.Context;
import android.util.Pair;

import android_file.io.DualModeDataFile;
import android_file.io.LocalFile;

import common.log.Logger;

import com.telvatec.model.DownloadTask;
import com.telvatec.model.FileChunk;
import com.telvatec.model.exceptions.NoInternetException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

public class ChunkDownloader implements Runnable {

    private final DownloadTask task;
    private final String taskKey;
    private final NetworkTypeFilter httpClient;
    private final Context context;


    private ChunkListener listener;
    private FileChunk progress;
    int retryCount=0;


    /**
     * volatile because cancel is called from another thread while run polls this flag.
     */
    private volatile boolean cancelled;

    public ChunkDownloader(DownloadTask task,
                           String taskKey,
                           NetworkTypeFilter httpClient,
                           Context context,
                           ChunkListener listener) {

        this.task = task;
        this.taskKey = taskKey;
        this.progress = task.findChunk(taskKey);
        this.httpClient = httpClient;
        this.context = context;
        this.listener = listener;

    }



    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        // At most three attempts unless downloadChunk resets retryCount during a long-running
        // transfer.
        while (retryCount<3) {

            retryCount++;
            try {
                downloadChunk();

                // A cancelled run reports neither completion nor, below, an error.
                if (cancelled) return;

                listener.onComplete();
                return;

            } catch (final Exception ex) {

                Logger.logException(ex);

                if (cancelled) return;

                // onError is only sent after the third failed attempt; earlier failures are only
                // logged.
                if (retryCount >=  3) {
                    listener.onError(ex);
                    return;
                }
            }
        }
    }

    private void downloadChunk() throws IOException {

        Response response = null;
        InputStream inputStream = null;
        DualModeDataFile output = null;
        BufferedOutputStream fall_back_output = null;

        try {

            if (!httpClient.isConnected(context)) {
                throw new NoInternetException();
            }

            // noStore keeps a cached body from being reused for a ranged download.
            Request.Builder builder = new Request.Builder()
                    .url(task.getUrl())
                    .cacheControl(new CacheControl.Builder()
                            .noStore()
                            .build())
                    .header("Connection", "keep-alive")
                    .get();

            if(task.getHeaders()!=null){

                for (int i=0;i<task.getHeaders().size();i++){
                    builder.header(task.getHeaders().get(i).first, task.getHeaders().get(i).second);
                }
            }

            LocalFile outputFile = progress.getFile();
            // -1 means no Range header is sent and the whole resource is requested.
            long requestStart = -1;

            // check first if the task is paused and we have a total size
            if (task.isPaused() && task.hasTotalSize()) {


                // if the task is resumable, simply take the current progress field
                if (task.isResumable()) {
                    // you can only resume if this file exists

                    if (outputFile.exists()) {
                        requestStart = progress.getCurrent();
                    } else {
                        // Without the file the chunk restarts at its own start: start 1000 gives
                        // 999, so the Range begins at 1000.
                        requestStart = progress.getStart() - 1;
                        progress.setCurrent(requestStart);
                    }
                }
                // if not resumable
                else {
                    // try to get the last length of the file

                    if (outputFile.exists() && outputFile.isFile()) {

                        long add = progress.getStart() == -1 ? 0 : progress.getStart();
                        // Continue after the bytes already on disk, e.g. start 1000 with a
                        // 500-byte partial file gives 1499, so the request begins at 1500.
                        requestStart = add + (outputFile.length() - 1);
                    } else {
                        requestStart = progress.getStart() == -1
                                ? 0
                                : progress.getStart();
                        // offset 1 byte because the range include both [start, end] of the request
                        // so next start is moved 1 byte to the next
                        requestStart--;
                    }
                }


                // Nothing is left to fetch, so return without sending a request; run reports
                // completion.
                if (requestStart >= (progress.getEnd() == -1
                        ? task.getTotalSize() - 1
                        : progress.getEnd())) {

                    // move the current progress to the resume position
                    progress.setCurrent(requestStart);

                    // if the update complete, stop here
                    return;
                }
                else {

                    // Add the start for the request to resume download

                    builder.header("Range", String
                            .format("bytes=%s-%s",
                                    //+ 1 because start is inclusive
                                    String.valueOf(requestStart + 1),
                                    progress.getEnd() == -1
                                            ? String.valueOf(task.getTotalSize() - 1)
                                            : String.valueOf(progress.getEnd())));
                }

            }

            response = HttpClientManager.execute(builder.build());

            if (response == null
                    || !response.isSuccessful()
                    || response.body() == null) {

                // A missing or unsuccessful response counts as a failed attempt.
                throw new IOException(String
                        .format("Response null in chunk downloader with url %s",
                                task.getUrl()));
            }

            if (cancelled)
                return;

            LocalFile parentFile = progress.getFile().getParentFile();

            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            outputFile = progress.getFile();
            // delete the old file if we are starting a download (not resuming a download)
            if(task.isPaused() &&  task.hasTotalSize()){

            }
            else{
                if(outputFile.exists()){
                    // Without a resume, stale bytes from an earlier file would be kept in the new
                    // download.
                    outputFile.delete();

                }
            }
            // create the output file if it does not exist yet
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }

            if (cancelled)
                return;


            inputStream = response.body().byteStream();
            if (task.isResumable()
                    && task.hasTotalSize()
                    && progress.getStart() != -1 && progress.getEnd() != -1) {

                // Random access is used only when the chunk bounds are known; otherwise data goes
                // to the fall-back stream.
                output = new DualModeDataFile(outputFile, "rw");
            }
            else {
                fall_back_output = new BufferedOutputStream(outputFile.openOutputStream(true));
            }

            byte data[] = new byte[4096];
            long read = 0;
            long lastReset = System.currentTimeMillis();

            if (task.hasTotalSize()) {

                // if the task has total size and download start end end is set,
                // the task is a multi downloader which has resume and pause capability
                if (progress.getStart() != -1 && progress.getEnd() != -1) {

                    if (task.isResumable() && output != null) {
                        // jump the data to start position
                        output.seek(progress.getCurrent() + 1);
                    } else {
                        // For append mode, derive the progress from what is already on disk.
                        progress.setCurrent(progress.getStart() + (outputFile.length() - 1));
                    }

                } else {
                    // set the start to 0
                    progress.setStart(0);
                    progress.setEnd(task.getTotalSize() - 1);
                    // With an empty file length is 0, so current becomes -1, meaning no byte
                    // written yet.
                    progress.setCurrent(progress.getStart() + (outputFile.length() - 1));
                }

                while ((read = inputStream.read(data)) > 0) {

                    if (cancelled)
                        return;

                    // if there was a failure before and 8 seconds passed without problems
                    // reset the counter to allow another 3 tries in case of errors
                    if (retryCount  > 0
                            && System.currentTimeMillis() - lastReset > 8000) {

                        // lastReset is set once per attempt, so any read more than 8 seconds after
                        // the attempt began restores the full three tries in run.
                        retryCount = 0;
                    }

                    // check if we are not overwriting the end block
                    if (progress.getCurrent() + read > progress.getEnd()) {

                        // Range ends are inclusive, so end minus current is exactly the bytes
                        // left, e.g. current 1499, end 1999 with 4096 read gives 500.
                        read = (int) (progress.getEnd() - progress.getCurrent());
                    }

                    if (output != null) {
                        output.writeBytes(data, 0, (int) read);
                    } else {
                        fall_back_output.write(data, 0, (int) read);
                    }

                    progress.setCurrent(progress.getCurrent() + read);
                    listener.onProgress();

                    // after updating the progress, break the while if we have
                    // reached the end

                    if(progress.getCurrent() >= progress.getEnd()){
                        // Stop once the chunk's inclusive end is reached, even if the server sends
                        // more.
                        break;
                    }

                }

                if (cancelled)
                    return;

                // if read is -1, we may have reached the end block
                // check these possibilities:
                // 1- single task chunk (total size == current progress)
                // 2- completed multi task chunk (has total size but the end is not set,
                // but the current progress >= total size - 1)

                if (task.hasTotalSize()) {

                    // These IOExceptions return to run, which counts them as a failed attempt and
                    // retries.
                    if (progress.getEnd() == -1) {

                        // if you have reached the end, this check must not fail
                        if (progress.getCurrent() < task.getTotalSize() - 1) {

                            // this will trigger a retry
                            // current progress is part of range [current, total size -1]
                            throw new IOException("read returned 0 even when download is not complete");
                        }
                    }
                    else {

                        // probably this one is completed even when the end is set
                        // the current progress >= end block
                        if (progress.getCurrent() < progress.getEnd()) {

                            // this will trigger a retry
                            // current progress is part of range [current, total size -1]
                            throw new IOException("read returned 0 even when download is not complete");
                        }
                    }
                }
            }
            // without a total size, the whole response is appended as a single stream
            else {

                // output is only created when a total size exists, so here fall_back_output is
                // always the writer.
                while ((read = inputStream.read(data)) > 0) {

                    if (cancelled)
                        return;

                    if (retryCount  > 0
                            && System.currentTimeMillis() - lastReset > 8000) {

                        retryCount = 0;
                    }

                    // if there's no end, we don't have a total size
                    // append it
                    fall_back_output.write(data, 0, (int) read);

                    progress.setCurrent(progress.getCurrent() + read);
                    listener.onProgress();
                }

                // With no known size, the chunk's bounds become whatever was actually received.
                progress.setEnd(progress.getCurrent());
                progress.setStart(0);

                listener.onProgress();
            }


        }
        finally {

            // Each resource is closed on every exit path; close errors are ignored so they do not
            // replace the exception being thrown.
            if (response != null) {

                response.close();
            }

            if (fall_back_output != null) {

                try {

                    fall_back_output.flush();
                    fall_back_output.close();

                } catch (IOException ignored) {}
            }

            if (inputStream != null) {

                try {

                    inputStream.close();

                } catch (IOException ignored) {}
            }

            if (output != null) {

                try {

                    output.close();

                } catch (IOException ignored) {}
            }
        }

    }

    public interface ChunkListener {

        void onProgress();

        void onError(Throwable ex);

        void onComplete();
    }
}
