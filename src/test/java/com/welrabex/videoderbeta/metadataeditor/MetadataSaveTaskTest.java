/*
 * Tests the tag save task directly, without the UI: it gets downloads and one tag template, and
 * the test waits for its completion callback before reading each file back with the metadata
 * reader. The first test makes two MP3s in the downloads' folder and checks that both take the
 * template's artist and album, and it pins the progress values sent. The second points the
 * downloads at a folder holding none of the files and puts copies at several depths under external
 * storage. It then checks that the copy three folders down keeps no artist and that exactly one
 * file is tagged.
 */
package com.welrabex.videoderbeta.metadataeditor;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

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
import static org.junit.Assert.assertNull;

/** The batch tag editor's save: one tag template rewritten into every selected download through ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class MetadataSaveTaskTest {

    @Test
    public void rewritesTheTagsOfEveryDownloadAndReportsProgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The installed ffmpeg is kept so the tags can be read back with it afterwards.
        LocalFile ffmpeg = FfmpegTaskTest.installFfmpeg(app);
        File dir = app.getDir("music", Context.MODE_PRIVATE);
        ArrayList<VideoderTask> tasks = new ArrayList<>();
        for (String name : new String[]{"one", "two"}) {
            Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                    "-i", "sine=duration=1", "-metadata", "title=" + name, dir + "/" + name + ".mp3").inheritIO().start();
            assertEquals(0, p.waitFor());
            // Each download names the folder and the base name of a file made above, so the task
            // can find the file where it was written.
            tasks.add(new VideoderTask(new GeneralDownload("http://127.0.0.1/" + name, name, "mp3", dir.getPath(), 1, null, null)));
        }

        // The template is built from the first file with only artist and album set, and the test
        // expects those two values in every download.
        Metadata template = new Metadata.Builder(new LocalFile(dir, "one.mp3")).setArtist("Gulls").setAlbum("Coast").build();
        final List<Integer> progress = new ArrayList<>();
        // One-element arrays let the anonymous listener set values that the test reads.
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
        // Pins the exact sequence of progress values for two downloads, duplicates included.
        assertEquals("[0, 1, 1, 2]", progress.toString());

        for (String name : new String[]{"one", "two"}) {
            MetadataReadTask read = new MetadataReadTask(app, ffmpeg, new LocalFile(dir, name + ".mp3"), null, null);
            // run() is called on this thread, so getMetadata is read only after it returns.
            read.run();
            assertEquals("Gulls", read.getMetadata().getArtist());
            assertEquals("Coast", read.getMetadata().getAlbum());
        }
    }

    /**
     * A download moved away is looked for on the storage, three folders deep at most, and the one
     * file found takes the tags.
     */
    @Test
    public void movedDownloadIsFoundThreeFoldersDeepAtMost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalFile ffmpeg = FfmpegTaskTest.installFfmpeg(app);
        File storage = Environment.getExternalStorageDirectory();
        // The two near.mp3 copies sit two folders and one folder below storage; deep.mp3 sits
        // three folders down, under c/d/e.
        String[] copies = {"a/b/near.mp3", "a/near.mp3", "c/d/e/deep.mp3"};
        for (String path : copies) {
            File file = new File(storage, path);
            file.getParentFile().mkdirs();
            Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                    "-i", "sine=duration=1", file.getPath()).inheritIO().start();
            assertEquals(0, p.waitFor());
        }
        // An app folder holding none of the files, so neither download is at its recorded place
        // and the task has to look on the storage.
        String gone = app.getDir("gone", Context.MODE_PRIVATE).getPath();
        ArrayList<VideoderTask> tasks = new ArrayList<>();
        for (String name : new String[]{"near", "deep"}) {
            tasks.add(new VideoderTask(new GeneralDownload("http://127.0.0.1/" + name, name, "mp3", gone, 1, null, null)));
        }

        // The template points at one of the near copies and sets only the artist.
        Metadata template = new Metadata.Builder(new LocalFile(storage, copies[0])).setArtist("Gulls").build();
        final boolean[] complete = new boolean[1];
        new MetadataSaveTask().start(tasks, template, false, app, new MetadataSaveTask.ProgressListener() {
            @Override
            public void onProgress(int value) {
            }

            @Override
            public void onComplete() {
                complete[0] = true;
            }
        });
        LoopbackSite.await(() -> complete[0]);

        int tagged = 0;
        for (String path : copies) {
            MetadataReadTask read = new MetadataReadTask(app, ffmpeg, new LocalFile(storage, path), null, null);
            read.run();
            if ("Gulls".equals(read.getMetadata().getArtist())) tagged++;
            // The file under c/d/e must end with no artist, showing that the search did not write
            // to it.
            if (path.startsWith("c/")) assertNull(read.getMetadata().getArtist());
        }
        // Exactly one file took the artist; with deep.mp3 untagged, that is one of the two
        // near.mp3 copies, so only one of the duplicate matches is written.
        assertEquals(1, tagged);
    }
}
