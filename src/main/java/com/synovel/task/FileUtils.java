/*
 * Static helpers for the conversion tasks. They decide by extension whether a file needs
 * converting and locate a private temp directory and an external cache directory on the input's
 * storage. They also check executability and map fractions or levels to alpha values.
 */
package com.synovel.task;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import android_file.io.LocalFile;

import timber.log.Timber;

import java.io.File;

public class FileUtils {
	
	public static final String[] AUDIO_EXTENSIONS = { "mp3", "m4a" };

	/**
	 * Matches by path suffix only and is case-sensitive: "a.mp3" is not convertible, but "a.MP3"
	 * is.
	 */
	public static boolean isConvertible(LocalFile inputFile) {
		for (String type : AUDIO_EXTENSIONS)
			if (inputFile.getPath().endsWith(type))
				return false;
		return true;
	}

	public static LocalFile getTempDir(Context context) {
		File tmp = context.getDir("com.synovel.task.temp", Context.MODE_PRIVATE);
		return new LocalFile(tmp);
	}

	public static boolean supportsExecution(LocalFile localFile) {
		// Below KitKat the check is skipped and execution is assumed possible.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || localFile.canExecute();
	}

	// Returns the external cache directory whose path starts with the input file's storage root, or null
	@Nullable
	public static LocalFile findExternalCacheDir(Context context, LocalFile inputFile) {
		try {
			String cacheDir = inputFile.getStorageRoot().getPath();
			// all external cache directories Android provides
			LocalFile[] externalFilesDirs = LocalFile
					.fromFiles(ContextCompat.getExternalCacheDirs(context));

			String cacheFileDir = null;
			for (LocalFile externalFilesDir : externalFilesDirs) {
				try {
					// Later matches overwrite earlier ones, so the last matching directory wins.
					if (externalFilesDir.getAbsolutePath().startsWith(cacheDir)) {
						cacheFileDir = externalFilesDir.getPath();
					}
				} catch (Exception e) {
					// If resolving the absolute path throws, the raw paths are compared instead.
					if (externalFilesDir.getPath().startsWith(new LocalFile(cacheDir).getPath())) {
						cacheFileDir = externalFilesDir.getPath();
					}
				}
			}

			if (cacheFileDir == null) {
				return null;
			} else {
				LocalFile file = new LocalFile(cacheFileDir);
				file.mkdirs();
				return file;
			}
		} catch (Exception e) {
			Timber.e(e);
		}
		return null;
	}
	
	
	public static int fractionToAlpha(float fraction) {
		// Maps 0..1 to at most half of 245: a fraction of 1.0 gives 122, and 0.5 gives 61.
		return (int) (245 * fraction / 2);
	}
	
	public static int levelToAlpha(int level){
		switch (level) {
		case 0:
			return 245;
		case 1:
			return 225;
		case 2:
			return 190;
		case 3:
			return 175;
		case 4:
			return 165;
		case 5:
			return 130;
		case 6:
			return 115;
		case 7:
			return 100;
		case 8:
			return 85;
		case 9:
			return 65;
		default:
			// Out-of-range levels clamp to the ends: negative levels get 245, and levels above 9
			// get 65.
			return (level < 0 ? 245 : 65);
		}
	}

}
