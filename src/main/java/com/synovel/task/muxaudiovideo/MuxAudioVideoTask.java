/*
 * Builds one ffmpeg command that puts the first video stream of one file and the first audio
 * stream of another into a single output, then finishes the output after the run. buildCommands
 * stores the path ffmpeg writes to in outputPath and movedToFinal, and onCommandFinished reads
 * both afterwards, so buildCommands must run first. On KitKat or later, when the output is on
 * external storage, ffmpeg writes into an app-specific external files directory. The result is
 * then copied to the requested output, with progress reported through parser.
 */
package com.synovel.task.muxaudiovideo;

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

public class MuxAudioVideoTask extends FfmpegTask {
    private MuxAudioVideoOptions options;
    /**
     * True only when ffmpeg writes to a temporary path that must be copied over the requested
     * output and then deleted.
     */
    private boolean movedToFinal = false;
    private String outputPath = null;

    public MuxAudioVideoTask(Context context, MuxAudioVideoOptions options, LocalFile parser, boolean verbose, Listener listener, Callback callback) {
        super(context, parser, verbose, listener, callback);
        this.options = options;
    }

    @Override
    protected List<List<String>> buildCommands() {
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegBinary.getPath());

        // -y lets ffmpeg overwrite the output without prompting, which matters because the output
        // is created empty below.
        cmd.add("-y");

        cmd.add("-i");
        cmd.add(options.getVideoSource().getFile().getPath());

        cmd.add("-i");
        cmd.add(options.getAudioSource().getFile().getPath());

        // The video stream is re-encoded only when re-encoding is on; otherwise it is copied as is.
        // The audio codec is always given.
        if (options.isReencodeVideo()) {
            cmd.add("-c:v");
            cmd.add(options.getVideoCodec());
        } else {
            cmd.add("-c:v");
            cmd.add("copy");
        }

        cmd.add("-c:a");
        cmd.add(options.getAudioCodec());

        // Input 0 gives only its first video stream and input 1 only its first audio stream; all
        // other streams are dropped.
        cmd.add("-map");
        cmd.add("0:v:0");

        cmd.add("-map");
        cmd.add("1:a:0");

        if (options.isFixAacAdts()) {
            cmd.add("-bsf:a");
            cmd.add("aac_adtstoasc");
        }

        try {
            // A failure to pre-create the output is only logged, and the command is still built.
            if (!options.getOutputFile().getFile().exists())
                options.getOutputFile().getFile().createNewFile();
        } catch (IOException e) {
            Logger.log(e);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && options.getOutputFile().getFile().isExternalStorage()) {//workaround for KITKAT
            try {
                String parent = options.getOutputFile().getFile().getParentFile().getPath();
                String finalLocation = null;

                // Keeps an app-specific external files directory whose path begins with the
                // output's parent; if several match, the last one wins. For example, parent
                // /storage/sdcard1 matches /storage/sdcard1/Android/data/app/files.
                for (LocalFile f : LocalFile.fromFiles(context.getExternalFilesDirs(null))) {
                    try {
                        if (f.getCanonicalPath().startsWith(parent))
                            finalLocation = f.getPath();
                    } catch (Exception e) {
                        // Falls back to comparing plain paths when the canonical path cannot be
                        // resolved.
                        if (f.getPath().startsWith(new LocalFile(parent).getPath()))
                            finalLocation = f.getPath();
                    }
                }

                if (finalLocation == null)
                    throw new IOException("could not find finalLocation");

                new LocalFile(finalLocation).mkdirs();

                movedToFinal = true;
                // The temporary file keeps the output's name and extension, so name clip with
                // extension mp4 becomes <dir>/clip.mp4; an empty extension adds no dot.
                outputPath = new LocalFile(finalLocation, options.getOutputFile().getName() +
                        (TextUtils.isEmpty(options.getOutputFile().getExtension()) ? "" : "." + options.getOutputFile().getExtension())).getPath();

                cmd.add(outputPath);
            } catch (Exception e) {
                // Any failure in the workaround makes ffmpeg write straight to the requested
                // output.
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
                    // Marks parser busy and sends a progress event before copying; the copy then
                    // pushes its own percentages through parser.
                    parser.setBusy(true);
                    dispatchEvent(Event.progress);

                    // A cancellation here skips both the copy and the deletion of the temporary
                    // file.
                    if (cancelled)
                        return;

                    new LocalFile(outputPath).copyTo(options.getOutputFile().getFile(), true, new LocalFile.ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            parser.setProgress(progress);
                            MuxAudioVideoTask.this.dispatchEvent(Event.progress);
                        }
                    });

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
