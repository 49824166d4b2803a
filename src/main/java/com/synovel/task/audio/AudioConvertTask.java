/*
 * Turns AudioOptions into one ffmpeg command that drops video, encodes or copies the audio with
 * the chosen encoder, and keeps the input's global metadata. When the destination is on external
 * storage on KitKat or later, buildCommands points ffmpeg at a same-named file in an app-specific
 * external files folder on that volume. It records that choice in usingSdWorkaround and
 * workaroundPath. onCommandFinished reads both fields, so it must run after buildCommands; when
 * the workaround is active it copies that file onto the real output with progress events and then
 * deletes it.
 */
package com.synovel.task.audio;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import android_file.io.LocalFile;
import com.synovel.task.FfmpegTask;
import com.synovel.task.Listener;
import common.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioConvertTask extends FfmpegTask {
	private final AudioOptions options;
	/**
	 * Set by buildCommands and read by onCommandFinished to decide whether the intermediate file
	 * must be copied to the real destination.
	 */
	private boolean usingSdWorkaround = false;
	/**
	 * Path ffmpeg actually writes to: the intermediate file when the workaround is active,
	 * otherwise the real output path.
	 */
	private String workaroundPath = null;

	public AudioConvertTask(Context context, AudioOptions options, LocalFile outputFile, boolean verbose, Listener listener, Callback callback) {
		super(context, outputFile, verbose, listener, callback);
		this.options = options;
	}

	@Override
	public String getTaskName() {
		return "audio_conversion";
	}

	@Override
	protected boolean isFatalFailure(int exitCode) {
		// Returns true whatever the exit code, so a failed conversion is never treated as
		// completed.
		return true;
	}

	@Override
	protected List<List<String>> buildCommands() {
		List<String> commands = new ArrayList<>();
		commands.add(ffmpegBinary.getPath());

		// -y lets ffmpeg overwrite without prompting; it is needed because the output file may
		// already have been created empty further down, before ffmpeg runs.
		commands.add("-y");

		commands.add("-i");
		commands.add(options.getInputFile().getFile().getPath());

		// discard video stream
		commands.add("-vn");

		// Encoder-specific arguments; not_specified adds none, so ffmpeg picks its default audio
		// codec for the output format.
		switch (options.getEncoder()) {
			case lame:
				commands.add("-codec:a");
				commands.add("libmp3lame");

				AudioOptions.LameOptions lameOptions = options.getLameOptions();

				// A bitrate or quality of -1 means unset, and the option is then left out. For abr
				// with bitrate 192 this adds -abr 1 -b:a 192k.
				if (lameOptions.mode.equals(AudioOptions.LameOptions.LameMode.abr)) {
					if (lameOptions.bitrate != -1) {
						commands.add("-abr");
						commands.add("1");
						commands.add("-b:a");
						commands.add(String.valueOf(lameOptions.bitrate) + "k");
					}

				} else if (lameOptions.mode.equals(AudioOptions.LameOptions.LameMode.cbr)) {
					if (lameOptions.bitrate != -1) {
						commands.add("-b:a");
						commands.add(String.valueOf(lameOptions.bitrate) + "k");
					}

				} else if (lameOptions.mode.equals(AudioOptions.LameOptions.LameMode.vbr)) {
					// vbr uses the quality scale instead of a bitrate; for example, quality 2
					// gives -q:a 2.
					if (lameOptions.quality != -1) {
						commands.add("-q:a");
						commands.add(String.valueOf(lameOptions.quality));
					}
				}
				break;

			case shine:
				{
					AudioOptions.ShineOptions shineOptions = options.getShineOptions();

					commands.add("-acodec");
					commands.add("libshine");

					// Only bitrates above 100 are passed on: the default 256 gives -b:a 256k,
					// while 96 leaves the bitrate to libshine.
					if (shineOptions.bitrate > 100) {
						commands.add("-b:a");
						commands.add(shineOptions.bitrate + "k");
					}
				}
				break;

			case aac:
				commands.add("-codec:a");
				commands.add("aac");

				AudioOptions.AacOptions aacOptions = options.getAacOptions();
				// AAC quality is a float, so a vbr quality of 1.5 becomes -q:a 1.5 through
				// String.valueOf.
				if (aacOptions.mode.equals(AudioOptions.AacOptions.AacMode.cbr)) {
					if (aacOptions.bitrate != -1) {
						commands.add("-b:a");
						commands.add(String.valueOf(aacOptions.bitrate) + "k");
					}

				} else if (aacOptions.mode.equals(AudioOptions.AacOptions.AacMode.vbr)) {
					if (aacOptions.quality != -1) {
						commands.add("-q:a");
						commands.add(String.valueOf(aacOptions.quality));
					}
				}
				break;

			case copy:
				commands.add("-codec:a");
				commands.add("copy");
				break;
		}

		// Copies the global metadata of input 0 to the output.
		commands.add("-map_metadata");
		commands.add("0");

		// Creates the destination before the command is finished; an IOException is only logged
		// and the command is still built.
		try {
			if (!options.getOutputFile().getFile().exists()) {
				options.getOutputFile().getFile().createNewFile();
			}
		} catch (IOException e) {
			Logger.error(e);
		}

		// on external volumes, write into the app's files dir on the same volume and copy afterwards
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && options.getOutputFile().getFile().isExternalStorage()) {
			try {
				// Picks the app-specific external files dir whose canonical path lies under the
				// output's storage root. If canonicalising throws, the plain paths are compared
				// instead, and the last match wins.
				String mountPath = options.getOutputFile().getFile().getStorageRoot().getPath();
				String sdCardPath = null;

				for (LocalFile file : LocalFile.fromFiles(context.getExternalFilesDirs(null))) {
					try {
						if (file.getCanonicalPath().startsWith(mountPath)) {
							sdCardPath = file.getPath();
						}
					} catch (Exception e) {
						if (file.getPath().startsWith(new LocalFile(mountPath).getPath())) {
							sdCardPath = file.getPath();
						}
					}
				}

				// No app folder on that volume: the throw lands in the catch below, which falls
				// back to writing straight to the output.
				if (sdCardPath == null) {
					throw new IOException("work around not possible");
				}

				usingSdWorkaround = true;
				new LocalFile(sdCardPath).mkdirs();
				// The intermediate file keeps the output's name and extension, e.g. name song with
				// extension mp3 becomes song.mp3 inside the app folder.
				workaroundPath = new LocalFile(sdCardPath, options.getOutputFile().getName() +
						(TextUtils.isEmpty(options.getOutputFile().getExtension()) ? "" : "." + options.getOutputFile().getExtension())).getPath();

				commands.add(workaroundPath);

			} catch (Exception e) {
				Logger.error(e);

				workaroundPath = options.getOutputFile().getFile().getPath();
				commands.add(workaroundPath);
				usingSdWorkaround = false;
			}
		} else {
			workaroundPath = options.getOutputFile().getFile().getPath();
			commands.add(workaroundPath);
			usingSdWorkaround = false;
		}

		Logger.debug("Use sd card workaround %b", usingSdWorkaround);

		// The list always holds this single command.
		List<List<String>> cmds = new ArrayList<>();
		cmds.add(commands);
		return cmds;
	}

	@Override
	protected void onCommandFinished(int resultCode) {
		// Runs under the parser's monitor, so the busy flag, progress and copy form one block for
		// any code that also synchronizes on parser.
		synchronized (parser) {
			// using sd card workaround, so we have to copy output to sd card
			if (usingSdWorkaround) {
				try {
					// Marks the parser busy and publishes an event before copying, so listeners
					// see the copy phase; a cancel returns here before any copy starts.
					parser.setBusy(true);
					dispatchEvent(Event.progress);

					if (cancelled) {
						return;
					}

					// Overwrites the real output, forwarding each reported percent to the parser
					// and as a progress event, then deletes the intermediate file.
					new LocalFile(workaroundPath).copyTo(options.getOutputFile().getFile(), true, new LocalFile.ProgressListener() {
						@Override
						public void onProgress(int percent) {
							parser.setProgress(percent);
							dispatchEvent(Event.progress);
						}
					});
					new LocalFile(workaroundPath).delete();

					if (cancelled) {
						return;
					}

				} catch (IOException e) {
					// run() reports this as the task's error instead of completing
					throw new RuntimeException(e);
				}

				// The busy flag is cleared only after a copy that completed without cancellation.
				parser.setBusy(false);
				dispatchEvent(Event.progress);
			}
		}
	}
}
