/*
 * Rewrites a media file's tags and, optionally, its cover without re-encoding. buildCommands
 * probes the input to count attached pictures and writes a new cover bitmap to a temporary PNG
 * when one is given and copyAll is false. It builds one ffmpeg command that maps audio, subtitles
 * and the pictures to keep, marks the new cover as an attached picture, sets the tags, and writes
 * to a temp file. onCommandFinished copies that temp file over the input and removes the
 * temporaries; isFatalFailure only removes them. Both rely on tempFile, which buildCommands sets.
 */
package com.synovel.task.metadata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import android_file.io.LocalFile;
import com.synovel.task.FfmpegTask;
import com.synovel.task.FileUtils;
import com.synovel.task.Listener;
import com.synovel.task.stream_info.StreamInfo;
import com.synovel.task.stream_info.StreamInfoReader;
import com.synovel.task.stream_info.StreamInfoSet;
import common.log.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SetMetadataTask extends FfmpegTask {
    private final LocalFile inputFile;
    private final Metadata metadata;
    /**
     * When true, every input stream is mapped and a new cover is ignored.
     */
    private boolean copyAll;

    /**
     * Where ffmpeg writes; later copied over inputFile.
     */
    private LocalFile tempFile;
    private LocalFile coverTempFile;

    @Override
    public String getTaskName() {
        return "set_metadata";
    }

    public SetMetadataTask(Context context, LocalFile ffmpegBinary, Metadata metadata, LocalFile inputFile, boolean copyAll, Listener listener, Callback callback) {
        super(context, ffmpegBinary, true, listener, callback);

        this.inputFile = inputFile;
        this.metadata = metadata;
        this.copyAll = copyAll;
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected List<List<String>> buildCommands() {
        List<String> commands = new ArrayList<>();
        commands.add(ffmpegBinary.getPath());

        // -y is added only when verbose is true, and this class's constructor always passes true.
        if (verbose) {
            commands.add("-y");
        }

        commands.add("-i");
        commands.add(inputFile.getPath());

        // Drives stream mapping: -1 means unknown, 0 means no pictures, and above 0 gives the
        // pictures to keep. The value is -1 only when FileUtils.isConvertible is true and the
        // probe returns null; a non-convertible file with a failed probe counts as 0.
        int attachedPicsCount = 0;
        if (FileUtils.isConvertible(inputFile)) {
            attachedPicsCount = -1;
        }

        StreamInfoReader streamInfoReader = new StreamInfoReader(context, ffmpegBinary, inputFile, null, callback);
        streamInfoReader.run();

        StreamInfoSet streamInfoSet = streamInfoReader.getStreamInfoSet();
        if (streamInfoSet != null) {
            // attached pics count
            attachedPicsCount = 0;
            for (StreamInfo streamInfo : streamInfoSet.getStreams()) {
                if (streamInfo.isAttachedPic()) {
                    attachedPicsCount++;
                }
            }
        }

        int coverIndex = -1;
        // A new cover adds the PNG as input 1 and maps audio and subtitles, whose trailing ? lets
        // them be absent.
        if (metadata.getCover() != null && !copyAll) {
            // Any exception while writing the PNG is swallowed before its -i is added, so the
            // command goes on without the new cover and coverIndex stays -1.
            try {
                coverTempFile = new LocalFile(FileUtils.getTempDir(context), "cover_" + System.currentTimeMillis() + ".png");

                FileOutputStream outputStream = coverTempFile.openOutputStream(false);
                if (outputStream != null) {

                    try {
                        metadata.getCover().compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    } finally {
                        outputStream.close();
                    }

                    commands.add("-i");
                    commands.add(coverTempFile.getPath());

                    commands.add("-map");
                    commands.add("0:a?");
                    commands.add("-map");
                    commands.add("0:s?");

                    if (attachedPicsCount == 0) { // there was no cover in original file
                        commands.add("-map");
                        commands.add("1");
                        // The picture from input 1 is the only mapped video stream, so it is
                        // output v:0.
                        coverIndex = 0;

                        commands.add("-disposition:v");
                        commands.add("attached_pic");

                    } else if (attachedPicsCount == -1) {
                        // Unknown count: the cover goes first, then the original first video
                        // stream if there is one; the disposition targets output v:0, the new
                        // cover.
                        commands.add("-map");
                        commands.add("1");
                        commands.add("-map");
                        commands.add("0:v:0?");
                        coverIndex = 0;

                        commands.add("-disposition:v:0");
                        commands.add("attached_pic");

                    } else {
                        // Keeps the existing attached pictures in order, then appends the new
                        // cover. With streams [audio, picture, picture] this maps 0:v:0 and 0:v:1,
                        // then input 1; coverIndex ends at 2, giving -disposition:v:2
                        // attached_pic.
                        int videoIndex = 0;
                        coverIndex = 0;

                        for (StreamInfo streamInfo : streamInfoSet.getStreams()) {
                            if (streamInfo.isVideo()) {
                                if (streamInfo.isAttachedPic()) {
                                    commands.add("-map");
                                    // videoIndex counts every video stream, including non-picture
                                    // ones, so the specifier matches ffmpeg's per-type numbering
                                    // in input 0.
                                    commands.add("0:v:" + videoIndex);
                                    coverIndex++;
                                }

                                videoIndex++;
                            }
                        }

                        commands.add("-map");
                        commands.add("1");

                        commands.add(String.format("-disposition:v:%d", coverIndex));
                        commands.add("attached_pic");
                    }
                }

            } catch (Throwable ignored) {
            }

        } else {
            if (copyAll) {
                // Keeps all streams unchanged, including any existing cover.
                commands.add("-map");
                commands.add("0");

            } else {
                commands.add("-map");
                commands.add("0:a?");
                commands.add("-map");
                commands.add("0:s?");

                // No existing pictures: video is dropped, so only audio and subtitles are written.
                if (attachedPicsCount == 0) {
                    commands.add("-vn");

                } else if (attachedPicsCount == -1) {
                    // Unknown count: all video streams are kept, if there are any.
                    commands.add("-map");
                    commands.add("0:v?");

                } else {
                    // Keeps only attached pictures and skips real video, using the same per-type
                    // index as the cover branch.
                    int videoIndex = 0;
                    for (StreamInfo streamInfo : streamInfoSet.getStreams()) {
                        if (streamInfo.isVideo()) {
                            if (streamInfo.isAttachedPic()) {
                                commands.add("-map");
                                commands.add("0:v:" + videoIndex);
                            }

                            videoIndex++;
                        }
                    }
                }
            }
        }

        commands.add("-c");
        commands.add("copy");

        // Writes ID3v2.3 tags when the output is MP3.
        commands.add("-id3v2_version");
        commands.add("3");

        // Starts from the global tags of input 0; the -metadata options that follow override
        // single keys.
        commands.add("-map_metadata");
        commands.add("0");

        // Labels the new cover stream; coverIndex is its position among the output video streams.
        if (coverIndex != -1) {
            commands.add("-metadata:s:v:" + coverIndex);
            commands.add("title=Album cover");

            commands.add("-metadata:s:v:" + coverIndex);
            commands.add("comment=Cover (Front)");
        }

        // A null field keeps the copied tag, while any non-null value, even an empty one, is
        // passed on.
        if (metadata.getTitle() != null) {
            commands.add("-metadata");
            commands.add("title=" + metadata.getTitle());
        }
        if (metadata.getArtist() != null) {
            commands.add("-metadata");
            commands.add("artist=" + metadata.getArtist());
        }
        if (metadata.getAlbum() != null) {
            commands.add("-metadata");
            commands.add("album=" + metadata.getAlbum());
        }

        for (Map.Entry<String, String> extra : metadata.getExtras().entrySet()) {
            commands.add("-metadata");
            commands.add(String.format("%s=%s", extra.getKey(), extra.getValue()));
        }

        // The temp name is the input name with a metadata_ prefix. It sits beside the input when
        // FileUtils.supportsExecution allows it, else in a cache folder found for the input's
        // parent, else in the app temp dir.
        String tempName = "metadata_" + inputFile.getName();
        tempFile = new LocalFile(inputFile.getParentFile(), tempName);

        // is execution supported on file destination path
        if (!FileUtils.supportsExecution(tempFile)) {
            LocalFile tempFolder = FileUtils.findExternalCacheDir(context, inputFile.getParentFile());

            if (tempFolder != null) {
                tempFile = new LocalFile(tempFolder, tempName);

            } else {
                tempFile = new LocalFile(FileUtils.getTempDir(context), tempName);
            }
        }

        // Removes anything left at that path before ffmpeg writes there.
        tempFile.deleteQuietly();
        commands.add(tempFile.getPath());

        return Collections.singletonList(commands);
    }

    @Override
    protected void onCommandFinished(int resultCode) {
        // Runs whatever resultCode is: the cover PNG is removed and the temp file overwrites the
        // input. A copy error is only logged, and the temp file is then not deleted.
        if (coverTempFile != null) {
            coverTempFile.deleteQuietly();
        }

        try {
            tempFile.copyTo(inputFile, true);
            tempFile.deleteQuietly();
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    @Override
    protected boolean isFatalFailure(int exitCode) {
        // The input is left untouched; only the temporaries are removed, and every failure counts
        // as fatal.
        if (coverTempFile != null) {
            coverTempFile.deleteQuietly();
        }

        tempFile.deleteQuietly();
        return true;
    }
}
