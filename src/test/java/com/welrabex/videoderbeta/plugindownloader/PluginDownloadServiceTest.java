/*
 * Downloads ffmpeg through PluginDownloadService from packets built by FfmpegHelper and checks
 * what ends up in the ffmpeg directory. Before each test the API base points at a fresh
 * LoopbackServer and the remote config is loaded synchronously, so it is in place when the test
 * builds its packet; after each test the server is stopped. The cases cover a checksum that must
 * be refused, a clean install whose MD5 equals the host's ffmpeg, and a leftover partial file in
 * the temp folder.
 */
package com.welrabex.videoderbeta.plugindownloader;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welrabex.videoderbeta.appinit.config.ConfigLoader;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.plugindownloader.plugin_downloader.PluginPacket;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.server.LoopbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** ffmpeg is fetched as the remote config's gzip, checked against its MD5 and installed where tasks run it. */
@RunWith(RobolectricTestRunner.class)
public class PluginDownloadServiceTest {

    private LoopbackServer server;
    private Application app;

    @Before
    public void loadRemoteConfig() throws Exception {
        server = new LoopbackServer();
        AppPreferences.setApiBaseUrl(server.start());
        app = RuntimeEnvironment.getApplication();
        new ConfigLoader(app, false).executeSync();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts the service with the packet as an extra. It then waits for the download to end by
     * polling the plug-in downloading flag while idling the main looper.
     */
    private void download(PluginPacket packet) throws InterruptedException {
        Intent intent = new Intent(app, PluginDownloadService.class).putExtra("videoder.extra.data.plugin.packet", packet);
        Robolectric.buildService(PluginDownloadService.class, intent).create().startCommand(0, 1);
        // The first five rounds run even while the flag is still false, giving the service about
        // half a second to set it. The loop stops after 300 rounds, about 30 seconds.
        for (int i = 0; i < 300 && (FfmpegHelper.isFfmpegPluginDownloading() || i < 5); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // One last idle runs anything posted as the download finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installsTheCheckedBinaryAndRefusesAWrongChecksum() throws Exception {
        PluginPacket wrong = FfmpegHelper.createFfmpegPacket();
        // The packet's checksum is replaced before the download, and the test expects nothing to
        // be installed.
        wrong.checksum = "00000000000000000000000000000000";
        download(wrong);
        assertFalse(FfmpegHelper.isFfmpegInstalled(app));

        PluginPacket packet = FfmpegHelper.createFfmpegPacket();
        download(packet);
        assertEquals(packet.checksum, AppUtils.FileUtils.getFileMd5(FfmpegHelper.getFfmpegDir(app).getPath()));
        // The installed file hashes both to the packet's checksum and to the host's
        // /usr/bin/ffmpeg, so what is installed is that binary byte for byte.
        assertEquals(AppUtils.FileUtils.getFileMd5("/usr/bin/ffmpeg"), packet.checksum);
    }

    @Test
    public void aDownloadCutOffEarlierInstallsWhole() throws Exception {
        PluginPacket packet = FfmpegHelper.createFfmpegPacket();
        File part = new File(VideoderUtils.getInternalPluginTempPath(app), packet.getDownloadFileName());
        part.getParentFile().mkdirs();
        // Leaves the first 4096 bytes of the host binary under the download's own temp file name
        // before the service runs.
        Files.write(part.toPath(), Arrays.copyOf(Files.readAllBytes(new File("/usr/bin/ffmpeg").toPath()), 4096));
        download(packet);
        // The install must still match the full checksum, not a file built on top of the 4096
        // leftover bytes.
        assertEquals(packet.checksum, AppUtils.FileUtils.getFileMd5(FfmpegHelper.getFfmpegDir(app).getPath()));
    }
}
