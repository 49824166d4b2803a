/*
 * Runs a subclass-supplied sequence of ffmpeg command lines as child processes on the calling
 * thread, notifying a Listener and an optional Callback of start, progress, error and completion.
 * run checks that the binary exists and is executable, then launches each command from the
 * binary's folder. It drains stdout and stderr on two threads into the shared ConversionResult and
 * waits for the process to exit. A failure stops the sequence only when isFatalFailure says so for
 * that command. cancel can be called from another thread: it stops the loop, destroys the running
 * process and silences further events.
 */
package com.synovel.task;

import android.content.Context;
import android.text.TextUtils;

import android_file.io.LocalFile;

import com.synovel.core.ConversionError;
import com.synovel.core.ConversionResult;

import timber.log.Timber;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public abstract class FfmpegTask implements Runnable {

	protected final ConversionResult parser;

	protected Context context;

	protected LocalFile ffmpegBinary;
	protected boolean verbose;
	protected Callback callback;
	/**
	 * Volatile so a cancel from another thread sees the process run has just started, and run sees
	 * the flag.
	 */
	protected volatile boolean cancelled;
	protected volatile Process process;
	protected ConversionError result;

	private Listener listener;

	protected FfmpegTask(Context context, LocalFile ffmpegBinaryPath, boolean verbose, Listener listener, Callback callback) {
		this.context = context;
		this.cancelled = false;
		this.ffmpegBinary = ffmpegBinaryPath;
		this.listener = listener;
		this.verbose = verbose;
		this.parser = new ConversionResult();
		this.callback = callback;
	}

	/**
	 * Each inner list is one command's argv, passed as-is to ProcessBuilder; the commands run in
	 * list order.
	 */
	protected abstract List<List<String>> buildCommands();

	protected abstract void onCommandFinished(int cmdIndex);

	/**
	 * Decides per command index whether a non-zero exit or an exception aborts the whole run;
	 * returning false lets the loop go on to the next command.
	 */
	protected abstract boolean isFatalFailure(int cmdIndex);

	public abstract String getTaskName();

	protected boolean isBinaryAvailable() {
		LocalFile binary = ffmpegBinary;
		return binary != null  && binary.exists() && binary.isFile();
	}
	
	/**
	 * Tries File.setExecutable first and falls back to the shell chmod 755 if that fails or
	 * throws. A chmod that exits non-zero is only logged and still returns true; false comes only
	 * when starting or waiting on chmod throws.
	 */
	private static boolean chmodExecutable(LocalFile file) {
		File target = file.getFile();
		try {
			if (!target.canExecute()) {
				if (target.setExecutable(true)) {
					return true;
				}
			} else {
				return true;
			}
		} catch (Throwable e) {
			Timber.e(e);
		}

		try {
			Process process = Runtime.getRuntime()
					.exec("chmod 755 " + file.getPath());
			int result = process.waitFor();
			if (result != 0)  {
				Timber.e(new Exception("Can't chmod 755 ffmpeg ("+result+")"));
			}
		} catch (Throwable e) {
			Timber.e(e, "chmod ffmpeg failure");
			return false;
		}
		
		return true;
	}

	@Override
	public void run() {
		if (!isBinaryAvailable()) {
			result = new ConversionError(
					ConversionError.ErrorType.ffmpeg_binary_not_available,
					"ffmpeg binary is not available at the specified ffmpegBinaryDirectory");
			dispatchEvent(Event.error);
			return;
		}

		boolean chmodExecutable = chmodExecutable(ffmpegBinary);
		if (!chmodExecutable) {
			result = new ConversionError(
					ConversionError.ErrorType.error_executing_chmod_on_binary,
					"chmod with permissions code 755 could not be " +
							"executed on ffmpegBinary");
			dispatchEvent(Event.error);
			return;
		}
		// 打印一下信息
		try {
			File obj = ffmpegBinary.getFile();
			if (!obj.canExecute()) {
				Timber.e(new Exception("Detect FFmpeg can't execute"), "Path %s size %d", ffmpegBinary.getPath(), ffmpegBinary.length());
			}
		} catch (Throwable e) {
		}
		
		
		boolean success = true;
		List<List<String>> cmds = buildCommands();

		// Starts at -1 and is incremented before use, so the first command gets index 0, the same
		// index passed to isFatalFailure and onCommandFinished.
		int commandIndex = -1;
		dispatchEvent(Event.start);

		for (List<String> command : cmds) {
			if (cancelled) {
				break;
			}
			commandIndex++;
			
			Timber.tag("FFMPEG").d("Command : %s", TextUtils.join(" ", command));
			
			ProcessBuilder processBuilder = new ProcessBuilder();
			// Points the dynamic linker and the working directory at the binary's folder, so
			// shared libraries placed beside it are found.
			processBuilder.environment().put(
					"LD_LIBRARY_PATH",
					ffmpegBinary.getParentFile().getPath());
			processBuilder.directory(ffmpegBinary.getParentFile().getFile());
			processBuilder.command(command);
			
			process = null;
			try {
				process = processBuilder.start();
				// Covers a cancel that arrived before process was assigned, when cancel found
				// nothing to destroy.
				if (cancelled) {
					process.destroy();
				}
				StreamReader errorStream = new StreamReader(process.getErrorStream(), StreamType.error);
			    StreamReader inputStream = new StreamReader(process.getInputStream(), StreamType.output);
			    errorStream.start();
			    inputStream.start();

				// wait till the process has executed
				int exitCode = process.waitFor();
				
				Thread.sleep(500);
				
				// A non-zero exit from a non-fatal command falls through to onCommandFinished,
				// like a success.
				if (exitCode != 0 && isFatalFailure(commandIndex)) {
					success = false;
					Timber.d("Normal shell lines: %s", TextUtils.join("\n", parser.getNormalLines()));
					Timber.d("Error shell lines: %s", TextUtils.join("\n", parser.getErrorLines()));
					Timber.e(new Exception("FFmpeg exit with non-zero code " + exitCode));
					result = new ConversionError(
							ConversionError.ErrorType.process_error,
							"The process exited with non zero value :: "
									+ Integer.toString(exitCode));
					dispatchEvent(Event.error);
					break;
				}

				onCommandFinished(commandIndex);
			} catch (Exception e) {
				Timber.e(e, "Exception during FFmpeg running");
				if (isFatalFailure(commandIndex)) {
					success = false;
					result = new ConversionError(
							ConversionError.ErrorType.process_error,
							"There was an exception in process . Exception message :: "
									+ e.getMessage());
					dispatchEvent(Event.error);
					break;
				}
			} finally {
				if (process != null)
					process.destroy();
			}
		}

		/* Report completion only if no fatal failure occurred */
		if (success) {
			// A cancelled run also reaches here with success true, but dispatchEvent drops the
			// event because cancelled is set.
			dispatchEvent(Event.complete);
		}
	}

	public void cancel() {
		cancelled = true;
		Process current = process;
		if (null != current) {
			current.destroy();
		}
	}

	public ConversionResult getParser() {
		return parser;
	}

	public ConversionError getResult() {
		// Returns a copy; if no error was ever recorded, result is null and this throws
		// NullPointerException.
		return new ConversionError(result);
	}

	protected void dispatchEvent(Event event) {
		// Once cancelled, no event of any kind is delivered, error included; with no listener the
		// Callback is skipped too.
		if (cancelled || listener == null) {
			return;
		}
		switch (event) {
		case start:
			if (callback != null)
				callback.onStart(this);
			listener.onStart(this);
			break;
		case progress:
			listener.onProgress(this);
			break;
		case error:
			if (callback != null)
				callback.onError(this, result.getMessage());
			listener.onError(this);
			break;
		case complete:
			if (callback != null)
				callback.onComplete(this);
			listener.onComplete(this);
			break;
		}
	}
	
	private class StreamReader extends Thread {
        InputStream is;
        StreamType type;

        StreamReader(InputStream is, StreamType type) {
            this.is = is;
            this.type = type;
        }

        @Override
        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                for (String line; ((line = br.readLine()) != null); ) {
                    FfmpegTask.this.parser.addLine(line, type.equals(StreamType.error));
                    // Fires once per line read from either stream, on the reader thread rather
                    // than the run thread.
                    dispatchEvent(Event.progress);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    public enum Event {
        start,
        progress,
        error,
        complete
    }

    private enum StreamType {
        output,
        error
    }

    public interface Callback {

        void onStart(FfmpegTask task);

        void onError(FfmpegTask task, String err);

        void onComplete(FfmpegTask task);
    }
    
}
