/*
 * Checks LocalFile's copy and move on real files in a temporary folder. The first test copies and
 * then moves a 300 KiB file into directories that do not yet exist, and checks both the bytes and
 * the reported percentages. The second checks that an existing target is refused without overwrite
 * and that a missing source raises FileNotFoundException.
 */
package android_file.io;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Copy and move with progress, as the downloaders and converters finish their files. */
public class LocalFileTest {

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesAndMovesWithProgressIntoNewDirectories() throws Exception {
        // 307200 bytes, each set to (byte) i so the values cycle through all 256 byte values,
        // which lets assertArrayEquals catch a wrong or dropped byte.
        byte[] data = new byte[300 * 1024];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        LocalFile source = new LocalFile(tmp.getRoot().getPath(), "a.bin");
        Files.write(source.getFile().toPath(), data);
        final List<Integer> percents = new ArrayList<>();
        LocalFile.ProgressListener listener = new LocalFile.ProgressListener() {
            @Override
            public void onProgress(int percent) {
                percents.add(percent);
            }
        };

        // Neither x nor y exists yet, so the copy must create both directories.
        LocalFile copy = new LocalFile(tmp.getRoot().getPath(), "x/y/b.bin");
        assertTrue(source.copyTo(copy, false, listener));
        assertArrayEquals(data, Files.readAllBytes(copy.getFile().toPath()));
        assertEquals(100, (int) percents.get(percents.size() - 1));
        // More than two reports, the first below 100, show that progress arrives in steps rather
        // than as one final call.
        assertTrue(percents.size() > 2 && percents.get(0) < 100);

        LocalFile moved = new LocalFile(tmp.getRoot().getPath(), "z/c.bin");
        // Cleared so that only the move's reports are checked.
        percents.clear();
        source.moveTo(moved, false, listener);
        assertFalse(source.exists());
        assertArrayEquals(data, Files.readAllBytes(moved.getFile().toPath()));
        assertEquals(100, (int) percents.get(percents.size() - 1));
    }

    @Test
    public void existingTargetsAndMissingSourcesAreRefused() throws Exception {
        LocalFile source = new LocalFile(tmp.newFile("a.txt"));
        Files.write(source.getFile().toPath(), "new".getBytes());
        LocalFile target = new LocalFile(tmp.newFile("b.txt"));
        Files.write(target.getFile().toPath(), "old".getBytes());

        // Without overwrite, copyTo returns false instead of throwing.
        assertFalse(source.copyTo(target, false));
        try {
            source.moveTo(target, false);
            throw new AssertionError("move onto an existing file without overwrite");
        } catch (IOException expected) {
        }
        // The target still holds "old" after both refused calls.
        assertEquals("old", new String(Files.readAllBytes(target.getFile().toPath())));
        source.moveTo(target, true);
        assertEquals("new", new String(Files.readAllBytes(target.getFile().toPath())));
        try {
            // The overwriting move above removed the source, so even with overwrite this copy must
            // throw.
            source.copyTo(new LocalFile(tmp.getRoot(), "c.txt"), true);
            throw new AssertionError("copy of a missing file");
        } catch (FileNotFoundException expected) {
        }
    }
}
