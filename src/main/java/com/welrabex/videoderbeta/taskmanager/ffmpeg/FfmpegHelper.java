/*
 * Manages the ffmpeg binary kept as a file named ffmpeg in the app-private FFMPEG-ROOT directory.
 * checkFfmpegUpdate deletes that file when its MD5 differs from the remote checksum, after which
 * isFfmpegInstalled reports false. createFfmpegPacket builds the download description, and its id
 * "ffmpeg" is what isFfmpegPluginDownloading looks for. The deprecated members handle an older
 * layout of version-named entries in the same root, which cleanupOldFfmpeg migrates and then
 * deletes. CPU detection is delegated to CpuArchDetector.
 */
package com.welrabex.videoderbeta.taskmanager.ffmpeg;

import android.content.Context;
import android.os.Build;

import android_file.io.LocalFile;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.appinit.config.FfmpegDownloadInfo;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.plugindownloader.PluginDownloadService;
import com.welrabex.videoderbeta.plugindownloader.plugin_downloader.PluginPacket;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Class to handle ffmpeg binary updates and facilitate access to ffmpeg binary.
 */
public class FfmpegHelper {

    /**
     * Linear scan of the download service's shared activeDownloads list; a null list counts as
     * nothing downloading.
     */
    public static boolean isFfmpegPluginDownloading() {
        if (PluginDownloadService.activeDownloads != null) {
            for (int i = 0; i < PluginDownloadService.activeDownloads.size(); i++) {
                if (PluginDownloadService.activeDownloads.get(i).packet.id.equals("ffmpeg")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the MD5 that getFileMd5 gives for the installed ffmpeg entry, not a path. Returns
     * null unless that entry is a file. checkFfmpegUpdate compares this value with the remote
     * checksum.
     */
    public static String getFfmpegPath(Context context) {
        LocalFile ffmBinDir = getFfmpegDir(context);
        // A missing entry gives null, which checkFfmpegUpdate treats as a checksum mismatch.
        if (ffmBinDir.isFile() && ffmBinDir.exists()) {
            return AppUtils.FileUtils.getFileMd5(ffmBinDir.getAbsolutePath());
        } else {
            return null;
        }
    }

    /**
     * Context.getDir creates the private directory if it is absent, so callers need not check that
     * it exists.
     */
    public static LocalFile getFfmpegRootDir(Context context) {
        return new LocalFile(context.getDir("FFMPEG-ROOT", Context.MODE_PRIVATE));
    }

    /**
     * Callers treat this entry as the ffmpeg binary itself, sitting directly inside the root.
     */
    public static LocalFile getFfmpegDir(Context context) {
        return new LocalFile(getFfmpegRootDir(context), "ffmpeg");
    }

    public static boolean isFfmpegInstalled(Context context) {
        LocalFile ffmBinDir = getFfmpegDir(context);
        // A directory at the ffmpeg path counts as not installed.
        if (ffmBinDir.isFile() && ffmBinDir.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Runs full detection on each call, including the native call on ARM devices, and reports
     * false only for UNKNOWN.
     */
    public static boolean isFfmpegSupported() {
        return CpuArchDetector.detectArch() != CpuArch.UNKNOWN;
    }

    public static void checkFfmpegUpdate(final Context context) {
        new AsyncOperation<Void, Void>(context, null) {

            @Override
            protected Void runInBackground() {
                return runUpdateCheck();
            }

            protected Void runUpdateCheck() {
                try {
                    // Creates the binaries subdirectory under the root before the check; the
                    // result of mkdirs is not checked.
                    FfmpegHelper.ensureBinariesDir(context);

                    FfmpegDownloadInfo ffmpegConfig = RemoteConfig.getInstance().getFfmpegConfig();
                    // Nothing is deleted when the remote config is missing or its checksum is
                    // blank, so the current binary is kept.
                    if (ffmpegConfig != null && !AppUtils.StringUtils.isBlankOrInvalid(ffmpegConfig.getChecksum())) {
                        String ffmpegPath = getFfmpegPath(context);
                        // The comparison ignores case, so a checksum in either hex case still
                        // matches; a missing binary or any mismatch deletes the entry.
                        if (ffmpegPath == null || !ffmpegConfig.getChecksum().equalsIgnoreCase(ffmpegPath)) {
                            getFfmpegDir(context).delete();
                        }
                    }

                } catch (Exception e) {
                    // Failures are only logged; the caller never learns the outcome.
                    Crashlytics.logException(e);
                }

                return null;
            }

        }.execute();
    }


    public static PluginPacket createFfmpegPacket() {
        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        PluginPacket downloadInfo = new PluginPacket();

        // Without remote ffmpeg config the packet is returned with every field left at its
        // default, id included.
        if (remoteConfig != null && remoteConfig.getFfmpegConfig() != null) {
            // This id must stay "ffmpeg" to match the check in isFfmpegPluginDownloading.
            downloadInfo.id = "ffmpeg";
            downloadInfo.pluginType = "ffmpeg";
            downloadInfo.fileName = "ffmpeg";

            downloadInfo.checksum = remoteConfig.getFfmpegConfig().getChecksum();
            downloadInfo.url = remoteConfig.getFfmpegConfig().getDownloadUrl();
            downloadInfo.fallbackUrl = remoteConfig.getFfmpegConfig().getAlternateDownloadLink();
            downloadInfo.isGzipped = remoteConfig.getFfmpegConfig().isGZipped();

            downloadInfo.notificationTitle = R.string.not_title_dwn_ffmpeg;
            downloadInfo.notificationText = R.string.not_subtitle_dwn_ffmpeg;
            downloadInfo.errorTitle = R.string.not_title_error_ffmpeg;
            downloadInfo.errorText = R.string.not_subtitle_error_ffmpeg;
        }

        return downloadInfo;
    }

    /**
     * Maps each detected variant to a lowercase name, e.g. ARMv7_NEON_PIE to arm_v7_neon_pie;
     * UNKNOWN has no case and yields null.
     */
    public static String getFfmpegAbiName() {
        CpuArch cpuArch = CpuArchDetector.detectArch();

        String abiName = null;

        switch (cpuArch) {
            case ARMv7: {
                abiName = "arm_v7";
                break;
            }

            case ARMv7_PIE: {
                abiName = "arm_v7_pie";
                break;
            }

            case ARMv7_NEON: {
                abiName = "arm_v7_neon";
                break;
            }

            case ARMv7_NEON_PIE: {
                abiName = "arm_v7_neon_pie";
                break;
            }

            case x86: {
                abiName = "x86";
                break;
            }

            case x86_PIE: {
                abiName = "x86_pie";
                break;
            }
        }

        return abiName;
    }

    private static void ensureBinariesDir(Context context) {
        new LocalFile(getFfmpegRootDir(context), "binaries").mkdirs();
    }

    /**
     * Only a legacy marker of version 2 counts as outdated; no marker (-1) or any other number
     * counts as current.
     */
    public static boolean isFfmpegCurrent(Context context) {
        return getInstalledVersion(context) != 2;
    }

    public static void cleanupOldFfmpeg(Context context) {
        try {
            // The copy must happen before deleteVersionDirs below, because the legacy binary lives
            // inside the version entry being removed.
            if (getInstalledVersion(context) == 2) { // migrate to new dir
                LocalFile legacyFfmpegDir = getLegacyFfmpegDir(context);
                if (legacyFfmpegDir != null && legacyFfmpegDir.isFile() && legacyFfmpegDir.exists()) {
                    LocalFile to = getFfmpegDir(context);
                    legacyFfmpegDir.copyTo(to, true);
                }

            }

            // Runs whatever the installed version is, so legacy entries are removed even when
            // nothing was migrated.
            deleteVersionDirs(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the number after "version" in the first matching root entry, e.g. version2 gives 2;
     * no match, a non-numeric suffix or any exception gives -1.
     */
    @Deprecated
    public static int getInstalledVersion(Context context) {
        try {
            LocalFile ffmpegRoot = new LocalFile(context.getDir("FFMPEG-ROOT", Context.MODE_PRIVATE));
            LocalFile[] files1 = ffmpegRoot.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.startsWith("version");
                }
            });
            if (files1.length >= 1) {
                String s = files1[0].getName().replaceAll("version", "");
                if (AppUtils.StringUtils.isNumeric(s)) {
                    return Integer.parseInt(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Deprecated
    public static LocalFile getLegacyFfmpegDir(Context context) {
        // Returns the ffmpeg entry inside the first version entry, or null when the root has none.
        return getVersionDirName(context) == null ? null : new LocalFile(getVersionDirName(context), "ffmpeg");
    }

    @Deprecated
    public static String getVersionDirName(Context context) {
        LocalFile ffmpegRoot = new LocalFile(context.getDir("FFMPEG-ROOT", Context.MODE_PRIVATE));
        LocalFile[] files1 = ffmpegRoot.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.startsWith("version");
            }
        });
        // When several version entries exist, only the first one listed is used.
        if (files1.length >= 1) {
            return files1[0].getAbsolutePath();
        } else {
            return null;
        }
    }

    @Deprecated
    public static void deleteVersionDirs(Context context) {
        try {
            LocalFile ffmpegRoot = new LocalFile(context.getDir("FFMPEG-ROOT", Context.MODE_PRIVATE));
            LocalFile[] files1 = ffmpegRoot.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.startsWith("version");
                }
            });

            for (LocalFile f : files1) {
                f.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks in the app's separate bin directory for an entry named by getBinaryName and removes it
     * only if it is a directory, never a file of that name.
     */
    public static void deleteStaleBinaries(Context context) {
        try {
            final LocalFile binDir = new LocalFile(context.getDir("bin", Context.MODE_PRIVATE));
            final LocalFile binary = new LocalFile(binDir.getAbsolutePath() + LocalFile.separator + getBinaryName());
            if (binary.exists() && binary.isDirectory()) {
                // Deletion runs on a new thread so the caller is not blocked; the thread checks
                // existence and type again because the entry may change before it runs.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (binary.exists() && binary.isDirectory()) {
                                binary.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Uses the same API 21 threshold as isPieSupported: ffmpegl from Lollipop on, ffmpeg below.
     */
    private static String getBinaryName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return "ffmpegl";
        } else {
            return "ffmpeg";
        }
    }
}
