package com.synovel.task.stream_info;

import android.content.Context;
import android.support.annotation.Nullable;

import android_file.io.LocalFile;

import com.synovel.task.FfmpegTask;
import com.synovel.task.Listener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs "ffmpeg -i input" and reads the stream list and global tags from what ffmpeg prints on
 * stderr. ffmpeg exits with an error because no output is given; that is expected. run() is
 * synchronous, so getStreamInfoSet can be read right after it.
 */
public class StreamInfoReader extends FfmpegTask {

    private static final Pattern STREAM = Pattern.compile("^\\s*Stream #0:(\\d+)\\S*: (\\w+): ([^\\s,]+)");
    private static final Pattern TAG = Pattern.compile("^\\s{4}(\\S+)\\s*: (.*)$");

    private final LocalFile inputFile;
    private StreamInfoSet streamInfoSet;

    public StreamInfoReader(Context context, LocalFile ffmpegBinary, LocalFile inputFile, Listener listener, Callback callback) {
        super(context, ffmpegBinary, false, listener, callback);
        this.inputFile = inputFile;
        // the whole listing is needed, not only the last lines
        parser.setMaxLines(Integer.MAX_VALUE);
    }

    @Override
    public String getTaskName() {
        return "stream_info";
    }

    @Override
    protected List<List<String>> buildCommands() {
        List<String> command = new ArrayList<>();
        command.add(ffmpegBinary.getPath());
        command.add("-hide_banner");
        command.add("-i");
        command.add(inputFile.getPath());
        return Collections.singletonList(command);
    }

    @Override
    protected void onCommandFinished(int cmdIndex) {
        List<String> lines = new ArrayList<>(parser.getErrorLines());
        lines.addAll(parser.getNormalLines());
        List<StreamInfo> streams = new ArrayList<>();
        Map<String, String> tags = new HashMap<>();
        boolean inputSeen = false;
        boolean globalTags = false;
        for (String line : lines) {
            if (line.startsWith("Input #0")) {
                inputSeen = true;
            } else if (line.startsWith("Input #") || line.startsWith("Output #")) {
                inputSeen = false;
            }
            if (!inputSeen) {
                continue;
            }
            Matcher stream = STREAM.matcher(line);
            if (stream.find()) {
                globalTags = false;
                streams.add(new StreamInfo(Integer.parseInt(stream.group(1)), stream.group(2), stream.group(3),
                        line.contains("(attached pic)")));
            } else if (line.startsWith("  Metadata:") && streams.isEmpty()) {
                // the input's own metadata block, before Duration and the streams
                globalTags = true;
            } else if (line.startsWith("  Duration:")) {
                globalTags = false;
            } else if (globalTags) {
                Matcher tag = TAG.matcher(line);
                if (tag.find()) {
                    String key = tag.group(1).toLowerCase(Locale.ROOT);
                    if (!tags.containsKey(key)) {
                        tags.put(key, tag.group(2).trim());
                    }
                }
            }
        }
        if (!streams.isEmpty()) {
            streamInfoSet = new StreamInfoSet(streams, tags);
        }
    }

    /**
     * "-i" alone always exits non-zero, so no exit code is fatal; the listing is read anyway.
     */
    @Override
    protected boolean isFatalFailure(int cmdIndex) {
        return false;
    }

    /**
     * Null when the binary could not run or ffmpeg found no stream.
     */
    @Nullable
    public StreamInfoSet getStreamInfoSet() {
        return streamInfoSet;
    }
}
