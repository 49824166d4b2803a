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

/** A downloaded WebVTT subtitle becomes an SRT file beside it, through the extractor's export. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubtitleConverterTest {

    @Test
    public void convertsWebVttToSrtAndDeletesTheSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the first step of the process start (VideoderApplication.onCreate): the config cache
        CacheDatabaseHelper.init(app);
        String dir = app.getDir("subs", Context.MODE_PRIVATE).getPath();
        Files.write(new File(dir, "ferry.vtt").toPath(), ("WEBVTT\n\n00:00:00.000 --> 00:00:01.000\nThe sun comes up.\n\n"
                + "00:00:01.000 --> 00:00:02.500\nA ferry sounds its horn.\n").getBytes(StandardCharsets.UTF_8));
        final AtomicReference<ExportResult> answer = new AtomicReference<>();

        new SubtitleConverter().convert(app, new ConversionInput(dir, "ferry", "vtt", null), "text/vtt",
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
        assertTrue(answer.get().isSuccess());
        assertEquals("1\n00:00:00,000 --> 00:00:01,000\nThe sun comes up.\n\n2\n00:00:01,000 --> 00:00:02,500\nA ferry sounds its horn.\n\n",
                new String(Files.readAllBytes(new File(dir, "ferry.srt").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(dir, "ferry.vtt").exists());
    }
}
