package com.welrabex.videoderbeta.metadataeditor;

import android.app.Application;
import android.content.Context;

import android_file.io.LocalFile;

import com.synovel.task.FfmpegTaskTest;
import com.synovel.task.metadata.Metadata;
import com.synovel.task.metadata.MetadataReadTask;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The batch tag editor's save: one tag template rewritten into every selected download through ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class MetadataSaveTaskTest {

    @Test
    public void rewritesTheTagsOfEveryDownloadAndReportsProgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalFile ffmpeg = FfmpegTaskTest.installFfmpeg(app);
        File dir = app.getDir("music", Context.MODE_PRIVATE);
        ArrayList<VideoderTask> tasks = new ArrayList<>();
        for (String name : new String[]{"one", "two"}) {
            Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                    "-i", "sine=duration=1", "-metadata", "title=" + name, dir + "/" + name + ".mp3").inheritIO().start();
            assertEquals(0, p.waitFor());
            tasks.add(new VideoderTask(new GeneralDownload("http://127.0.0.1/" + name, name, "mp3", dir.getPath(), 1, null, null)));
        }

        Metadata template = new Metadata.Builder(new LocalFile(dir, "one.mp3")).setArtist("Gulls").setAlbum("Coast").build();
        final List<Integer> progress = new ArrayList<>();
        final boolean[] complete = new boolean[1];
        new MetadataSaveTask().start(tasks, template, false, app, new MetadataSaveTask.ProgressListener() {
            @Override
            public void onProgress(int value) {
                progress.add(value);
            }

            @Override
            public void onComplete() {
                complete[0] = true;
            }
        });
        LoopbackSite.await(() -> complete[0]);
        assertEquals("[0, 1, 1, 2]", progress.toString());

        for (String name : new String[]{"one", "two"}) {
            MetadataReadTask read = new MetadataReadTask(app, ffmpeg, new LocalFile(dir, name + ".mp3"), null, null);
            read.run();
            assertEquals("Gulls", read.getMetadata().getArtist());
            assertEquals("Coast", read.getMetadata().getAlbum());
        }
    }
}
