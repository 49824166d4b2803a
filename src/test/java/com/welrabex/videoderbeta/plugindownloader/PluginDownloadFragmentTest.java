/*
 * Replays the ffmpeg download through a local HTTP server that trickles the file out over about
 * five seconds, so the main screen can be caught mid-download. The real packet's bytes are read
 * once from its URL; then the packet is pointed at the slow server and handed to
 * PluginDownloadService. The test waits for the audio plug-in row to show determinate progress and
 * takes a snapshot. It then waits for the install to finish and the row to go.
 */
package com.welrabex.videoderbeta.plugindownloader;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.MainScreen;
import com.welrabex.videoderbeta.plugindownloader.plugin_downloader.PluginPacket;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** While ffmpeg downloads, the main screen shows the audio plug-in's row with its progress; the row goes once ffmpeg is installed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PluginDownloadFragmentTest {

    /** Serves the bytes in twenty parts a quarter second apart, as a slow connection would. */
    private static HttpServer slowCopy(final byte[] body) throws Exception {
        // Port 0 lets the system pick a free port; the caller reads it back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // HEAD answers with the full Content-Length and a length argument of -1, which sends
            // the headers with no body.
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int part = 0; part < 20; part++) {
                    // Each slice runs from part*len/20 to (part+1)*len/20, so integer division
                    // spreads the remainder and the slices add up to the whole body. For 1005
                    // bytes, the first slice is 50 bytes and the last is 51.
                    out.write(body, part * body.length / 20, (part + 1) * body.length / 20 - part * body.length / 20);
                    out.flush();
                    // Twenty pauses of 250 ms stretch the body to about five seconds. An interrupt
                    // ends it early without reporting an error.
                    Thread.sleep(250);
                }
            } catch (InterruptedException ignored) {
            }
        });
        server.start();
        return server;
    }

    @Test
    public void audioPluginProgressShowsWhileFfmpegDownloads() throws Exception {
        MainScreen screen = new MainScreen();
        View row = screen.main.findViewById(R.id.audio_progress_include);
        assertFalse(row.isShown());
        // The download the app starts when a task needs ffmpeg that is not installed (TaskManagerState), its file served slowly.
        PluginPacket packet = FfmpegHelper.createFfmpegPacket();
        byte[] body;
        try (InputStream in = new URL(packet.url).openStream()) {
            body = in.readAllBytes();
        }
        HttpServer slow = slowCopy(body);
        // The context at the root path serves any path, so the file name only shapes the URL.
        packet.url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/ffmpeg.gz";

        Intent intent = new Intent(screen.main, PluginDownloadService.class).putExtra("videoder.extra.data.plugin.packet", packet);
        // Starts the service the way the system delivers the intent: create, then one start
        // command.
        Robolectric.buildService(PluginDownloadService.class, intent).create().startCommand(0, 1);
        final ProgressBar bar = row.findViewById(R.id.progress_bar);
        // Requires a determinate bar with progress above zero, so a spinner or an empty bar does
        // not satisfy the wait.
        MainScreen.await("progress shown", () -> row.isShown() && bar.isShown() && !bar.isIndeterminate() && bar.getProgress() > 0);
        MainScreen.text(row, screen.main.getString(R.string.downloading_audio_plugin));
        MainScreen.png(screen.main, "plugin_progress");

        // Both conditions must hold together: ffmpeg reported installed and the row hidden. The
        // server is stopped only after that, so the transfer is not cut off.
        MainScreen.await("ffmpeg installed", () -> FfmpegHelper.isFfmpegInstalled(screen.main) && !row.isShown());
        slow.stop(0);
        screen.stop();
    }
}
