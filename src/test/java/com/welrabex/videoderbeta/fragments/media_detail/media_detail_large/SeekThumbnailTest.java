/*
 * Opens the large detail of a feed item on a MainScreen and plays its HLS stream. The test drags
 * the player's seek bar to second 1 and checks that the storyboard view shows the matching crop of
 * the site's storyboard sheet. ffprobe, run as an outside process, supplies the stream duration,
 * which is registered with Robolectric's media metadata shadow before playback. The shown helper
 * finds the visible copy of a view id, and the @After method stops the screen.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.MainScreen;
import com.welrabex.videoderbeta.ui.customviews.discrete_seek_bar.DiscreteSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Scrubbing the large detail's player over an item with a storyboard shows that time's thumbnail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeekThumbnailTest {
    private MainScreen screen;

    @After
    public void stop() throws Exception {
        // Null when the test failed before the screen was built.
        if (screen != null) {
            screen.stop();
        }
    }

    /** The view with the id in root that shows, or null. */
    private static View shown(View view, int id) {
        // isShown is true only when the view and all its ancestors are visible and attached. Among
        // views sharing an id, the first visible one in pre-order wins.
        if (view.getId() == id && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void scrubbingShowsTheStoryboardFrameOfThatTime() throws Exception {
        screen = new MainScreen();
        // The media framework's part: the played stream's duration, as ffprobe reads it.
        String stream = screen.site.base + "/media/hls/playlist.m3u8";
        // Needs ffprobe on the PATH. It prints only the format's duration, in seconds, as a bare
        // number.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", stream).start();
        // The \A delimiter reads the whole output as one token. It is read before waitFor so the
        // process is not held up on a full output pipe.
        String seconds = new Scanner(probe.getInputStream(), "UTF-8").useDelimiter("\\A").next().trim();
        probe.waitFor();
        ShadowMediaMetadataRetriever.addMetadata(stream, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf((long) (Double.parseDouble(seconds) * 1000)));
        MainScreen.tapRow(screen.main.getWindow().getDecorView(), "Sunrise over the bay");
        View root = screen.main.getWindow().getDecorView();
        // A device draws frames, which settles the player panel's slide open; the clip then plays with
        // its controls, and a tap on pause keeps it from ending (and up next from playing on).
        MainScreen.await("controls", () -> {
            // Saves a frame on every poll, so the PNG shows the last state seen before the
            // controls appeared.
            MainScreen.png(screen.main, "seek_thumbnail");
            return shown(root, R.id.play_pause_selector) != null && shown(root, R.id.video_seek_bar) != null;
        });
        shown(root, R.id.play_pause_selector).performClick();
        DiscreteSeekBar bar = (DiscreteSeekBar) shown(root, R.id.video_seek_bar);

        // drag the thumb from the start until it stands at second 1
        long down = SystemClock.uptimeMillis();
        // Starts the gesture at the left edge, halfway down the bar.
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, y, 0));
        // Moves right 2 px at a time and stops when progress reaches 1 or x passes the bar's
        // width.
        for (float x = 0; x <= bar.getWidth() && bar.getProgress() < 1; x += 2) {
            bar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Requires exactly 1, so a single step that jumps past second 1 fails here.
        assertEquals(1, bar.getProgress());
        Bitmap sheet;
        try (InputStream in = new URL(screen.site.base + "/media/storyboard.png").openStream()) {
            sheet = BitmapFactory.decodeStream(in);
        }
        // The middle third of the sheet. For a sheet 300 px wide, that is x 100 to 199 at full
        // height, the frame for second 1 when second 0 takes the first third.
        Bitmap second1 = Bitmap.createBitmap(sheet, sheet.getWidth() / 3, 0, sheet.getWidth() / 3, sheet.getHeight());
        ImageView thumbnail = (ImageView) root.findViewById(R.id.storyboard_image);
        MainScreen.await("thumbnail of second 1", () -> thumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().sameAs(second1));
        assertTrue(root.findViewById(R.id.storyboard_house).isShown());
        MainScreen.png(screen.main, "seek_thumbnail");
        // Ends the drag so the gesture does not stay open.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, y, 0));
    }
}
