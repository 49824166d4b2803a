/*
 * Converts a subtitle file in two stages. First the source text is decoded locally by an ExoPlayer
 * decoder chosen by destinationExtension. The decoded cues then go as a SubtitleExportConfig to
 * the plugin through an asynchronous ExtractTask in mode 0, which writes the output file. When the
 * destination cannot be written, the plugin writes into the app's private temp directory, and the
 * callback copies the file to the destination afterwards. Cue extraction reads private decoder
 * fields by reflection and handles only WebVTT and TTML subtitles. The callback receives either
 * the plugin's ExportResult or an error result with code 1.
 */
package com.welrabex.videoderbeta.extractor.task.convert;

import android.content.Context;

import com.welrabex.videoderbeta.extractor.task.ExtractTask;
import com.synovel.core.ConversionInput;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleDecoderFactory;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;
import com.google.android.exoplayer2.text.webvtt.WebvttCue;

import minelio.norderia.com.internal.AppUtils.FileUtils;
import minelio.norderia.com.internal.AppUtils.StringUtils;
import minelio.norderia.com.internal.api.subtitle.export.model.Cue2;
import minelio.norderia.com.internal.api.subtitle.export.model.ExportErrorInfo;
import minelio.norderia.com.internal.api.subtitle.export.model.ExportResult;
import minelio.norderia.com.internal.api.subtitle.export.model.SubtitleExportConfig;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import android_file.io.LocalFile;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubtitleConverter {

    public void convert(final Context context, final ConversionInput input, String destinationExtension, final ConversionInput destination, final boolean deleteSource, final AsyncOperation.ResponseCallback<ExportResult> callback) {
        try {
            JSONObject exportArgument = new JSONObject();

            //remove an existing destination unless it is the source itself
            if (!destination.getFile().getPath().equals(input.getFile().getPath())) {
                // The path comparison keeps an in-place conversion from deleting the input before
                // it is read below.
                destination.getFile().delete();
            }

            try {
                //to create parent directories
                destination.getFile().getParentFile().mkdirs();

                //to create destination file
                destination.getFile().createNewFile();
            } catch (Exception e) {
                //ignore
            }

            // Checked after the create attempt, so a destination that could not be created also
            // counts as unwritable and switches the export to the temp directory.
            final boolean useTempDirWorkaround = !destination.getFile().canWrite();
            String finalExportLocation = destination.getDirectory();

            // getDir with mode 0 creates or opens a private app directory; the callback opens the
            // same directory again to find the exported file.
            String workaroundLocation = useTempDirWorkaround ? context.getDir("temp", 0).getAbsolutePath() : null;
            if (useTempDirWorkaround) {
                finalExportLocation = workaroundLocation;
            }

            // The source path is rebuilt from directory, name and extension: name movie with
            // extension vtt reads movie.vtt, while a blank extension reads just movie.
            String content = FileUtils.readFileToString(new File(input.getDirectory(), input.getName() + (StringUtils.isBlankOrInvalid(input.getExtension()) ? "" : "." + input.getExtension())));

            ArrayList<Cue2> cueList = new ArrayList<>();

            SubtitleDecoderFactory factory = SubtitleDecoderFactory.DEFAULT;
            // destinationExtension is passed as the sample MIME type, so it decides which decoder
            // the default factory builds.
            SubtitleDecoder decoder = factory.createDecoder(Format.createTextSampleFormat(null, destinationExtension, 0, "en"));

            SubtitleInputBuffer inputBuffer = decoder.dequeueInputBuffer();

            byte[] contentBytes = content.getBytes("UTF-8");

            inputBuffer.data = ByteBuffer.wrap(contentBytes);

            // The whole file is queued as a single sample in one input buffer.
            decoder.queueInputBuffer(inputBuffer);
            decoder.setPositionUs(0);

            SubtitleOutputBuffer outputBuffer = decoder.dequeueOutputBuffer();
            int iterations = 0;
            // Polls every 100 ms; iterations reaches 100 after 101 sleeps, so the wait ends after
            // roughly ten seconds even if no output appears.
            while (outputBuffer == null) {
                Thread.sleep(100);
                outputBuffer = decoder.dequeueOutputBuffer();
                if (outputBuffer != null) {
                    break;
                } else if (iterations >= 100) {
                    break;
                } else {
                    iterations++;
                }
            }

            // The decoded Subtitle is read from the buffer's private subtitle field; if polling
            // ended with a null buffer, field.get throws and the outer catch reports error code 1.
            Field field = SubtitleOutputBuffer.class.getDeclaredField("subtitle");
            field.setAccessible(true);

            Subtitle subtitle = (Subtitle) field.get(outputBuffer);
            if (subtitle != null) {
                collectCues(cueList, subtitle);
            }
            decoder.release();

            // The export location is either the destination directory or the temp directory chosen
            // above; the name and extension come from the destination.
            new SubtitleExportConfig(cueList, finalExportLocation, destination.getName(), destination.getExtension()).toJson(exportArgument);

            JSONObject arg = null;
            try {
                arg = new JSONObject();
                arg.put("convertToSrtArgument", exportArgument);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Uses the two-argument constructor, so the plugin refresh step runs before the
            // export.
            ExtractTask.Params params = new ExtractTask.Params(0, arg);

            ExtractTask task = new ExtractTask(context, params);
            task.setCallback(new AsyncOperation.ResponseCallback<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    try {
                        ExportResult result = new ExportResult(object);
                        // Copying happens only for a successful export that went to the temp
                        // directory; the temp file is found by the destination's file name.
                        if (result.isSuccess() && useTempDirWorkaround) {
                            LocalFile workaroundFile = new LocalFile(context.getDir("temp", 0).getAbsolutePath(), destination.getFile().getName());
                            LocalFile targetFile = destination.getFile();
                            workaroundFile.copyTo(targetFile, true);

                            // The temp copy is deleted before the target is checked; a missing or
                            // zero-length target then throws, and the catch reports error code 1.
                            workaroundFile.delete();

                            if (!targetFile.exists() || (targetFile.length() <= 0)) {
                                throw new Exception("Not able to finish up workaround");
                            }
                        }

                        // Runs only when the export succeeded, and not when the workaround
                        // copy threw.
                        if (deleteSource && result.isSuccess()) {
                            input.getFile().delete();
                        }
                        callback.onResponse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while reading the result, copying or deleting replaces the
                        // plugin's result with error code 1.
                        callback.onResponse(new ExportResult(new ExportErrorInfo(1)));
                    }
                }
            });
            task.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures before the task starts, such as an unreadable source or a missing decoder
            // output, end here, and the task is never started.
            callback.onResponse(new ExportResult(new ExportErrorInfo(1)));
        }
    }


    /**
     * Dispatches on the subtitle's simple class name; any other subtitle class adds nothing, so
     * the export receives an empty list.
     */
    private void collectCues(List<Cue2> cueList, Subtitle subtitle) {
        if (subtitle.getClass().getSimpleName().equals("WebvttSubtitle")) {
            collectWebvttCues(cueList, subtitle);
        } else if (subtitle.getClass().getSimpleName().equals("TtmlSubtitle")) {
            collectTtmlCues(cueList, subtitle);
        }
    }

    private void collectWebvttCues(List<Cue2> container, Subtitle subtitle) {

        try {
            // Reads the private cues list; each WebVTT cue carries its own start and end times,
            // which are copied straight into Cue2.
            Field field = subtitle.getClass().getDeclaredField("cues");
            field.setAccessible(true);

            List<WebvttCue> cues = (List<WebvttCue>) field.get(subtitle);
            if (cues != null) {
                for (int i = 0; i < cues.size(); i++) {
                    WebvttCue cue = cues.get(i);

                    container.add(new Cue2(cue.text.toString(), cue.textAlignment, cue.line, cue.lineType, cue.lineAnchor, cue.position, cue.positionAnchor, cue.size, cue.windowColorSet, cue.windowColor, cue.startTime, cue.endTime));
                }
            }
        } catch (Exception e) {
            // If a cue fails partway through, the cues already added stay in the container.
            e.printStackTrace();
        }
    }

    /**
     * eventTimesUs holds the sorted distinct start and end times, so each consecutive pair is a
     * span. For example, [0, 2000000, 5000000] gives spans of 0–2 s and 2–5 s.
     */
    private void collectTtmlCues(List<Cue2> container, Subtitle subtitle) {
        try {
            Field field = subtitle.getClass().getDeclaredField("eventTimesUs");
            field.setAccessible(true);

            long[] eventTimesUs = (long[]) field.get(subtitle);
            if (eventTimesUs != null && eventTimesUs.length > 0) {
                // Walks consecutive pairs, so an array with one time yields no spans. A cue that
                // covers several spans is added once per span: with times [0, 2000000, 5000000], a
                // cue active from 0 to 5 s becomes two Cue2 entries, 0–2 s and 2–5 s.
                for (int i = 0; i < (eventTimesUs.length - 1); i++) {

                    long startTimeUs = eventTimesUs[i];
                    long endTimeUs = eventTimesUs[i + 1];

                    // getCues takes the span start, so each span gets the cues active at its first
                    // instant.
                    List<Cue> cues = subtitle.getCues(startTimeUs);
                    for (Cue cue : cues) {
                        container.add(new Cue2(cue.text.toString(), cue.textAlignment, cue.line, cue.lineType, cue.lineAnchor, cue.position, cue.positionAnchor, cue.size, cue.windowColorSet, cue.windowColor, startTimeUs, endTimeUs));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
