/*
 * Reads title, artist, album and cover art from a media file. buildCommands first probes the
 * streams with StreamInfoReader and keeps the result. It then builds an ffmpeg command that
 * stream-copies a picture or video stream into a timestamped PNG in the temp dir. Whether ffmpeg
 * succeeds or fails, buildMetadata decodes and deletes that PNG and merges it with the probed
 * tags. getMetadata returns null until then, and stays null when there is neither a cover nor a
 * probe result.
 */
package com.synovel.task.metadata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import android_file.io.LocalFile;
import com.synovel.task.FfmpegTask;
import com.synovel.task.FileUtils;
import com.synovel.task.Listener;
import com.synovel.task.stream_info.StreamInfo;
import com.synovel.task.stream_info.StreamInfoReader;
import com.synovel.task.stream_info.StreamInfoSet;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetadataReadTask extends FfmpegTask {
	private LocalFile inputFile;

	/**
	 * Stays null until buildMetadata has a cover or probe result to build from.
	 */
	private Metadata metadata;
	private LocalFile coverFile;

	/**
	 * Probe result set by buildCommands; buildMetadata reads its tags, so buildCommands must run
	 * first.
	 */
	private StreamInfoSet streamInfo;

	@Override
	public String getTaskName() {
		return "get_metadata";
	}

	public MetadataReadTask(Context context, LocalFile ffmpegBinary, LocalFile inputFile, Listener listener, Callback callback) {
		super(context, ffmpegBinary, false, listener, callback);

		this.inputFile = inputFile;
	}

	@Override
	protected List<List<String>> buildCommands() {
		List<String> commands = new ArrayList<>();
		commands.add(ffmpegBinary.getPath());
		commands.add("-y");
		commands.add("-i");
		commands.add(inputFile.getPath());

		int audioStream = -1;

		// check if we have audio stream
		StreamInfoReader reader = new StreamInfoReader(context, ffmpegBinary, inputFile, null, callback);
		// Runs synchronously inside command building; a null result leaves streamInfo null, and
		// the command is still built.
		reader.run();
		if (reader.getStreamInfoSet() != null) {
			streamInfo = reader.getStreamInfoSet();

			List<StreamInfo> streams = streamInfo.getStreams();
			// This is the absolute stream index. With streams [video, audio] it is 1; only
			// whether an audio stream exists is used below.
			for (int i = 0; i < streams.size(); i++) {
				if (streams.get(i).isAudio()) {
					audioStream = i;
					break;
				}
			}
		}

		// Also reached when probing failed, because audioStream then stays -1.
		if (audioStream == -1) {
			if (!FileUtils.isConvertible(inputFile)) {
				// take the first video stream
				commands.add("-map");
				commands.add("0:v:0");

			} else {
				// take only the attached pictures among the video streams
				commands.add("-map");
				commands.add("0:v");
				commands.add("-map");
				commands.add("-0:V");
			}

		} else {
			// With audio present, the first video stream is taken as the cover.
			commands.add("-map");
			commands.add("0:v:0");
		}

		// Stream copy writes the picture without re-encoding; BitmapFactory later decodes it by
		// content, whatever the file name says.
		commands.add("-c");
		commands.add("copy");

		// The timestamp separates runs, and any existing file at that path is removed first so an
		// old cover cannot be read back.
		coverFile = new LocalFile(FileUtils.getTempDir(context), "cover_" + System.currentTimeMillis() + ".png");
		coverFile.deleteQuietly();

		commands.add(coverFile.getPath());
		return Collections.singletonList(commands);
	}

	@Nullable
	public Metadata getMetadata() {
		return metadata;
	}

	@Override
	protected void onCommandFinished(int resultCode) {
		buildMetadata();
	}

	@Override
	protected boolean isFatalFailure(int exitCode) {
		// Builds from whatever exists even after a failed run: a file with tags but no picture
		// stream can make the mapped command fail yet still yield tags. So the failure counts as
		// fatal only when nothing was built.
		buildMetadata();
		return metadata == null;
	}

	private void buildMetadata() {
		Bitmap cover = null;

		// Decode errors are swallowed and leave cover null; the temp PNG is deleted either way.
		if (coverFile.exists()) {
			FileInputStream inputStream = null;

			try {
				inputStream = coverFile.openInputStream();
				cover = BitmapFactory.decodeStream(inputStream);

			} catch (Throwable ignored) {
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Throwable ignored) {
					}
				}
			}

			coverFile.deleteQuietly();
		}

		// Nothing to report, so metadata stays as it was.
		if (cover == null && streamInfo == null) {
			return;
		}

		Metadata.Builder metadataBuilder = new Metadata.Builder(inputFile);

		if (streamInfo != null) {
			// Works on a copy, so removing the three known keys leaves streamInfo's own map as it
			// was.
			Map<String, String> tags = new HashMap<>(streamInfo.getTags());
			String title = tags.remove("title");
			String artist = tags.remove("artist");
			String album = tags.remove("album");

			metadataBuilder.setTitle(title);
			metadataBuilder.setArtist(artist);
			metadataBuilder.setAlbum(album);
		}

		metadataBuilder.setCover(cover);
		this.metadata = metadataBuilder.build();
	}
}
