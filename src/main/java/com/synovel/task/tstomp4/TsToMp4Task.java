/*
 * Builds one ffmpeg command that rewraps an input file as MP4 without re-encoding, then finishes
 * the output after the run. buildCommands chooses the path ffmpeg writes to and records it in
 * outputPath and movedToFinal, which onCommandFinished reads afterwards. On KitKat or later,
 * output on external storage goes first to an app-specific external files directory and is then
 * copied to the requested output, with progress reported through parser.
 */
package com.synovel.task.tstomp4;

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

public class TsToMp4Task extends FfmpegTask {
    private final TsToMp4Options options;
    /**
     * Set only when ffmpeg writes to a temporary path that onCommandFinished copies over the
     * requested output and deletes.
     */
    private boolean movedToFinal = false;
    private String outputPath = null;

    public TsToMp4Task(Context context, TsToMp4Options options, LocalFile parser, boolean verbose, Listener listener, Callback callback) {
        super(context, parser, verbose, listener, callback);
        this.options = options;
    }

    @Override
    protected List<List<String>> buildCommands() {
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegBinary.getPath());

        cmd.add("-y");

        cmd.add("-i");//input
        cmd.add(options.getInputFile().getFile().getPath());

        cmd.add("-c");//codec
        cmd.add("copy");

        // The container is forced to MP4 regardless of the output file's extension.
        cmd.add("-f");//target format
        cmd.add("mp4");

        // aac_adtstoasc rewrites ADTS-framed AAC into the form MP4 stores, because stream copy
        // keeps the ADTS framing found in transport streams.
        cmd.add("-bsf:a");
        cmd.add("aac_adtstoasc");

        try {
            // An error here is only logged; ffmpeg still runs.
            if (!options.getOutputFile().getFile().exists())
                options.getOutputFile().getFile().createNewFile();
        } catch (IOException e) {
            Logger.log(e);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && options.getOutputFile().getFile().isExternalStorage()) {//workaround for KITKAT and external file
            try {
                String parent = options.getOutputFile().getFile().getParentFile().getPath();
                String finalLocation = null;

                // If several external files directories begin with the output's parent path, the
                // last one is used.
                for (LocalFile f : LocalFile.fromFiles(context.getExternalFilesDirs(null))) {
                    try {
                        if (f.getCanonicalPath().startsWith(parent))
                            finalLocation = f.getPath();
                    } catch (Exception e) {
                        if (f.getPath().startsWith(new LocalFile(parent).getPath()))
                            finalLocation = f.getPath();
                    }
                }

                // With no match, the catch below makes ffmpeg write directly to the requested
                // output.
                if (finalLocation == null)
                    throw new IOException("work around not possible");

                movedToFinal = true;

                new LocalFile(finalLocation).mkdirs();

                // E.g. name video with extension mp4 gives <dir>/video.mp4; an empty extension
                // adds no dot.
                outputPath = new LocalFile(finalLocation, options.getOutputFile().getName() +
                        (TextUtils.isEmpty(options.getOutputFile().getExtension()) ? "" : "." + options.getOutputFile().getExtension())).getPath();

                cmd.add(outputPath);
            } catch (Exception e) {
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
                    // Marks parser busy and sends progress before copying, then forwards each copy
                    // percentage through parser.
                    parser.setBusy(true);
                    dispatchEvent(Event.progress);

                    // Cancelling before the copy leaves the temporary file and skips the copy.
                    if (cancelled)
                        return;

                    new LocalFile(outputPath).copyTo(options.getOutputFile().getFile(), true, new LocalFile.ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            parser.setProgress(progress);
                            TsToMp4Task.this.dispatchEvent(Event.progress);
                        }
                    });

                    // The temporary file is removed once its contents are at the requested
                    // location.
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
        // The result is the same for every returnCode.
        return true;
    }

    @Override
    public String getTaskName() {
        return "ts_to_mp4";
    }
}
