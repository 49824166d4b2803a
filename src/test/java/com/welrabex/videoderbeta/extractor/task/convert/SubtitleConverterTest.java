package com.welrabex.videoderbeta.extractor.task.convert;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.synovel.core.ConversionInput;

import minelio.norderia.com.internal.api.subtitle.export.model.ExportResult;
import minelio.norderia.com.internal.libs.cacher.CacheDatabaseHelper;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A downloaded WebVTT or TTML subtitle becomes an SRT file beside it, through the extractor's export. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubtitleConverterTest {

    /** Writes the subtitle file, converts it to ferry.srt as the download runner does, and answers the SRT. */
    private static String convert(String ext, String mime, String content) throws Exception {
        assertTrue(export(ext, mime, content).isSuccess());
        assertFalse(subs("ferry." + ext).exists());
        return new String(Files.readAllBytes(subs("ferry.srt").toPath()), StandardCharsets.UTF_8);
    }

    private static File subs(String name) {
        return new File(RuntimeEnvironment.getApplication().getDir("subs", Context.MODE_PRIVATE), name);
    }

    /** Writes the subtitle file and converts it to ferry.srt; the export's answer. */
    private static ExportResult export(String ext, String mime, String content) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the first step of the process start (VideoderApplication.onCreate): the config cache
        CacheDatabaseHelper.init(app);
        String dir = app.getDir("subs", Context.MODE_PRIVATE).getPath();
        Files.write(new File(dir, "ferry." + ext).toPath(), content.getBytes(StandardCharsets.UTF_8));
        final AtomicReference<ExportResult> answer = new AtomicReference<>();

        new SubtitleConverter().convert(app, new ConversionInput(dir, "ferry", ext, null), mime,
                new ConversionInput(dir, "ferry", "srt", null), true, new AsyncOperation.ResponseCallback<ExportResult>() {
                    @Override
                    public void onResponse(ExportResult response) {
                        answer.set(response);
                    }
                });
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    /** An export that fails, as for a file without cues, keeps the source. */
    @Test
    public void failedExportKeepsTheSource() throws Exception {
        assertFalse(export("vtt", "text/vtt", "WEBVTT\n").isSuccess());
        assertTrue(subs("ferry.vtt").exists());
    }

    @Test
    public void convertsWebVttToSrtAndDeletesTheSource() throws Exception {
        assertEquals("1\n00:00:00,000 --> 00:00:01,000\nThe sun comes up.\n\n2\n00:00:01,000 --> 00:00:02,500\nA ferry sounds its horn.\n\n",
                convert("vtt", "text/vtt", "WEBVTT\n\n00:00:00.000 --> 00:00:01.000\nThe sun comes up.\n\n"
                        + "00:00:01.000 --> 00:00:02.500\nA ferry sounds its horn.\n"));
    }

    /** Cues that touch share one event time; each keeps its own span. */
    @Test
    public void convertsTtmlWithTouchingCuesToSrt() throws Exception {
        assertEquals("1\n00:00:00,500 --> 00:00:02,000\nThe sun comes up.\n\n2\n00:00:02,000 --> 00:00:03,750\nA ferry sounds its horn.\n\n",
                convert("ttml", "application/ttml+xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                        + "<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>\n"
                        + "<p begin=\"00:00:00.500\" end=\"00:00:02.000\">The sun comes up.</p>\n"
                        + "<p begin=\"00:00:02.000\" end=\"00:00:03.750\">A ferry sounds its horn.</p>\n"
                        + "</div></body></tt>\n"));
    }
}
