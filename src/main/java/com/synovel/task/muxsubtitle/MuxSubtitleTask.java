/*
 * Builds one ffmpeg command that copies the streams of a video file and a subtitle file into one
 * output, converting only the subtitles to a format the output container can hold. buildCommands
 * stores the path ffmpeg writes to in outputPath and movedToFinal, and onCommandFinished reads
 * both after the run, so the call order matters. On KitKat or later, output on external storage is
 * written first into an app-specific external files directory. It is then copied to the requested
 * output, with progress reported through parser.
 */
package com.synovel.task.muxsubtitle;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import common.log.Logger;
import android_file.io.LocalFile;
import com.synovel.task.FfmpegTask;
import com.synovel.task.Listener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MuxSubtitleTask extends FfmpegTask {
    private MuxSubtitleOptions options;
    /**
     * True only when the ffmpeg output is a temporary file that must be copied over the requested
     * output and deleted.
     */
    private boolean movedToFinal = false;
    private String outputPath = null;

    public MuxSubtitleTask(Context context, MuxSubtitleOptions options, LocalFile parser, boolean verbose, Listener listener, Callback callback) {
        super(context, parser, verbose, listener, callback);
        this.options = options;
    }

    @Override
    protected List<List<String>> buildCommands() {
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegBinary.getPath());

        cmd.add("-y");

        cmd.add("-i");
        cmd.add(options.getVideoSource().getFile().getPath());

        cmd.add("-i");
        cmd.add(options.getSubtitleSource().getFile().getPath());

        // -c copy copies every stream unchanged; the -c:s that follows overrides this for subtitle
        // streams only.
        cmd.add("-c");
        cmd.add("copy");

        cmd.add("-c:s");
        // An output extension of exactly "webm" gets WebVTT subtitles; any other extension,
        // including empty, gets mov_text.
        cmd.add("webm".equals(options.getOutputFile().getExtension()) ? "webvtt" : "mov_text");

        // The extra value is taken as a language tag and turned into a three-letter ISO code, e.g.
        // "en" becomes "eng", which is set on the output's first subtitle stream. If the
        // conversion throws, the error is logged and no language is set.
        if (options.getSubtitleSource().getExtra() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                String language = Locale.forLanguageTag(options.getSubtitleSource().getExtra()).getISO3Language();

                cmd.add("-metadata:s:s:0");
                cmd.add("language=" + language);
            } catch (Throwable e) {
                Logger.log(e);
            }
        }

        try {
            // A failure to create the output is only logged, and the command is still built.
            if (!options.getOutputFile().getFile().exists())
                options.getOutputFile().getFile().createNewFile();
        } catch (IOException e) {
            Logger.log(e);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && options.getOutputFile().getFile().isExternalStorage()) {//workaround for KITKAT
            try {
                String parent = options.getOutputFile().getFile().getParentFile().getPath();
                String finalLocation = null;

                // The last external files directory whose path begins with the output's parent
                // becomes the temporary location.
                for (LocalFile f : LocalFile.fromFiles(context.getExternalFilesDirs(null))) {
                    try {
                        if (f.getCanonicalPath().startsWith(parent))
                            finalLocation = f.getPath();
                    } catch (Exception e) {
                        // If canonical resolution throws, the plain paths are compared instead.
                        if (f.getPath().startsWith(new LocalFile(parent).getPath()))
                            finalLocation = f.getPath();
                    }
                }

                if (finalLocation == null)
                    throw new IOException("could not find finalLocation");

                new LocalFile(finalLocation).mkdirs();

                movedToFinal = true;
                // Name plus dot plus extension, e.g. subs and mp4 give <dir>/subs.mp4; the dot is
                // omitted when the extension is empty.
                outputPath = new LocalFile(finalLocation, options.getOutputFile().getName() +
                        (TextUtils.isEmpty(options.getOutputFile().getExtension()) ? "" : "." + options.getOutputFile().getExtension())).getPath();

                cmd.add(outputPath);
            } catch (Exception e) {
                // On any failure, ffmpeg writes directly to the requested output and no copy
                // happens afterwards.
                Logger.log(e);
                outputPath = options.getOutputFile().getFile().getPath();
                cmd.add(outputPath);
                movedToFinal = false;
            }
        } else {
            //normal
            outputPath = options.getOutputFile().getFile().getPath();
            cmd.add(outputPath);
            movedToFinal = false;
        }

        List<List<String>> list = new ArrayList<>();
        list.add(cmd);
        return list;
    }

    @Override
    protected void onCommandFinished(int resultCode) {
        //KITKAT workaround
        synchronized (parser) {
            if (movedToFinal) {
                try {
                    // Busy is raised and progress sent before the copy, so listeners see the copy
                    // phase start.
                    parser.setBusy(true);
                    dispatchEvent(Event.progress);

                    // A cancellation here leaves the temporary file in place and the output
                    // uncopied.
                    if (cancelled)
                        return;

                    new LocalFile(outputPath).copyTo(options.getOutputFile().getFile(), true, new LocalFile.ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            parser.setProgress(progress);
                            MuxSubtitleTask.this.dispatchEvent(Event.progress);
                        }
                    });

                    // Deletes the temporary file once its contents are at the requested location.
                    new LocalFile(outputPath).delete();

                    if (cancelled)
                        return;
                } catch (IOException e) {
                    // run() reports this as the task's error instead of completing
                    throw new RuntimeException(e);
                }

                parser.setBusy(false);
                dispatchEvent(Event.progress);
            }
        }
    }

    @Override
    protected boolean isFatalFailure(int returnCode) {
        // The result does not depend on returnCode.
        return true;
    }

    @Override
    public String getTaskName() {
        return "mux_audio_video";
    }
}
