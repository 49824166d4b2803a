/*
 * Exercises CaptionsController inside a Robolectric activity. It is wired to an opener view, a
 * list of subtitle tracks, a CaptionsView, a container and a VideoView, and a click on the opener
 * shows the captions dialog. The first test writes a small WebVTT file, seeks the player to 2 s
 * and picks the track in the dialog. It then polls the subtitle view's private cues until the cue
 * covering 1 to 3 s appears, and checks the saved preview preference. The other two tests open the
 * text colour chooser from that dialog: one picks black and reads the hex label, and the other
 * recreates the activity while the chooser is open.
 */
package com.welrabex.videoderbeta.ui.animation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.exoplayer2.text.Cue;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.ui.subs.CaptionsView;

import minelio.norderia.com.internal.model.Subtitle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: choosing a subtitle track in the preview's captions dialog shows its cue at the player's position and keeps the choice. */
@RunWith(RobolectricTestRunner.class)
public class CaptionsControllerTest {

    @Test
    public void chosenTrackShowsCueAtPlayerPosition() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File vtt = new File(activity.getFilesDir(), "river.vtt");
        FileWriter writer = new FileWriter(vtt);
        // Two cues, from 1 to 3 s and from 5 to 6 s; at the player's 2000 ms only the first covers
        // the position.
        writer.write("WEBVTT\n\n00:00:01.000 --> 00:00:03.000\nHello river\n\n00:00:05.000 --> 00:00:06.000\nGoodbye\n");
        writer.close();
        // The subtitle id en1 is also the tag of its radio button in the dialog, and the download
        // link is the file URI of the cue file.
        Subtitle english = new Subtitle(new JSONObject().put("subtitleId", "en1").put("languageCode", "en")
                .put("label", "English").put("extension", "vtt").put("downloadLink", Uri.fromFile(vtt).toString()));
        VideoView player = new VideoView(activity);
        // Seeking before the controller is built sets the position that the chosen track is
        // matched against.
        player.seekTo(2000L);
        CaptionsView captions = new CaptionsView(activity);
        View open = new View(activity);
        // The controller is not kept in a variable; the test reaches it only through clicks on the
        // opener view.
        new CaptionsController(Collections.singletonList(english), open, captions, new FrameLayout(activity), player);

        open.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // items_house is the radio group of tracks in the dialog's custom view, and each button is
        // found by its subtitle id tag.
        RadioGroup tracks = (RadioGroup) dialog.getCustomView().findViewById(R.id.items_house);
        ((RadioButton) tracks.findViewWithTag("en1")).setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // cues is a private field of the subtitle view, so reflection is used to read what it
        // holds.
        Field field = captions.getSubtitleView().getClass().getDeclaredField("cues");
        field.setAccessible(true);
        List<Cue> cues = Collections.emptyList();
        // Polls up to 100 times at 100 ms, idling the main looper each time, and stops at the
        // first non-empty list; if none arrives, get(0) below fails.
        for (int i = 0; i < 100 && cues.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            cues = (List<Cue>) field.get(captions.getSubtitleView());
        }

        assertEquals("Hello river", cues.get(0).text.toString().trim());
        // Confirming the dialog stores the choice as enabled with the track's language code, not
        // its id.
        JSONObject saved = AppPreferences.getSubInPreviewSetting();
        assertTrue(saved.getBoolean("enabled"));
        assertEquals("en", saved.getString("languageCode"));
    }

    /** A text colour picked in the chooser shows its hex value on the dialog's label. */
    @Test
    public void pickedTextColourShowsItsHexValue() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The link names a file that does not exist; this test never picks the track.
        Subtitle english = new Subtitle(new JSONObject().put("subtitleId", "en1").put("languageCode", "en")
                .put("label", "English").put("extension", "vtt").put("downloadLink", "file:///none.vtt"));
        View open = new View(activity);
        new CaptionsController(Collections.singletonList(english), open, new CaptionsView(activity), new FrameLayout(activity), new VideoView(activity));
        open.performClick();
        View settings = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        settings.findViewById(R.id.text_color_button).performClick();
        // Idling runs what the click posted, so the chooser dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Colour swatches are tagged with their int colour, so the Color.BLACK tag finds the black
        // one.
        chooser.getWindow().getDecorView().findViewWithTag(Color.BLACK).performClick();
        ((android.support.v7.app.AlertDialog) chooser).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Black is ARGB 0xFF000000 and is shown with its alpha byte, hence #FF000000.
        assertEquals("#FF000000", ((TextView) settings.findViewById(R.id.text_color_text)).getText().toString());
    }

    /** Turned while the text colour chooser is open: the captions dialog is gone, and so is the chooser, which could deliver to no one. */
    @Test
    public void colourChooserClosesWhenTheScreenIsRecreated() throws Exception {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        Subtitle english = new Subtitle(new JSONObject().put("subtitleId", "en1").put("languageCode", "en")
                .put("label", "English").put("extension", "vtt").put("downloadLink", "file:///none.vtt"));
        View open = new View(host.get());
        new CaptionsController(Collections.singletonList(english), open, new CaptionsView(host.get()), new FrameLayout(host.get()), new VideoView(host.get()));
        open.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.text_color_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity; after idling, the latest dialog, the
        // chooser, must no longer be showing.
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
