/*
 * Feeds share and view intents to IntentHandler on a bare activity and checks the single intent
 * each one starts. A media watch link goes to media detail, and a file link, alone or inside a
 * sentence, goes to the general downloader with the link as data. Plain text or a page link goes
 * to ActivityMain with the text as an extra, and an empty share goes to ActivityMain with no
 * action. An own-scheme link becomes an intent with no component that carries the link as data.
 * handle reads the started queue twice, so a second started screen fails the test.
 */
package com.welrabex.videoderbeta.appinit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.welrabex.videoderbeta.activities.ActivityGeneralDownload;
import com.welrabex.videoderbeta.activities.ActivityMain;
import com.welrabex.videoderbeta.activities.ActivityMediaDetailHost;
import com.welrabex.videoderbeta.extractor.UrlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Share and "open with" intake: each intent opens exactly one screen, chosen from the parsed text. */
@RunWith(RobolectricTestRunner.class)
public class IntentHandlerTest {

    /**
     * One activity per test instance, built but not created, serves as IntentHandler's context and
     * records the intents it starts.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    private Intent handle(Intent in) {
        new IntentHandler(activity).handleIntent(in);
        ShadowActivity shadow = shadowOf(activity);
        Intent started = shadow.getNextStartedActivity();
        // A second read of the queue must give null, which enforces that handleIntent started
        // exactly one screen.
        assertNull(shadow.getNextStartedActivity());
        return started;
    }

    private static Intent send(String text) {
        return new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void routesMediaFilesQueriesAndOwnLinks() {
        String watch = "Look at https://www.mediahub.example/watch?v=abcdefghijk now";
        UrlParser parser = new UrlParser(watch);
        // The parser is checked on its own first: result type 1 for this text, with the watch id
        // picked out of the sentence.
        assertEquals(1, parser.getFirstResult().getResultType());
        assertEquals("abcdefghijk", parser.getFirstResult().getMedia().getWebId());

        Intent media = handle(send(watch));
        assertEquals(ActivityMediaDetailHost.class.getName(), media.getComponent().getClassName());
        // assertEquals on the flags requires FLAG_ACTIVITY_NO_ANIMATION and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, media.getFlags());

        Intent file = handle(new Intent(Intent.ACTION_VIEW, Uri.parse("http://files.example/pack/setup.zip")));
        assertEquals(ActivityGeneralDownload.class.getName(), file.getComponent().getClassName());
        assertEquals("http://files.example/pack/setup.zip", file.getDataString());

        Intent query = handle(send("funny cats"));
        assertEquals(ActivityMain.class.getName(), query.getComponent().getClassName());
        assertEquals("funny cats", query.getStringExtra(Intent.EXTRA_TEXT));

        Intent empty = handle(new Intent(Intent.ACTION_SEND));
        assertEquals(ActivityMain.class.getName(), empty.getComponent().getClassName());
        // An ACTION_SEND with no text still opens ActivityMain, but the started intent carries no
        // action.
        assertNull(empty.getAction());

        Intent own = handle(new Intent(Intent.ACTION_VIEW, Uri.parse("videoder://downloads?page=1")));
        // With no component set, the system resolves this intent by its data.
        assertNull(own.getComponent());
        assertEquals("videoder://downloads?page=1", own.getDataString());
    }

    /** A file link shared inside a sentence downloads the link alone. */
    @Test
    public void fileLinkInASentenceDownloadsTheLinkAlone() {
        Intent file = handle(send("Get it here http://files.example/pack/setup.zip today"));
        assertEquals(ActivityGeneralDownload.class.getName(), file.getComponent().getClassName());
        assertEquals("http://files.example/pack/setup.zip", file.getDataString());
    }

    /** A page link whose host goes on after a file-type name (www.aviation...) opens in the app, not the file downloader. */
    @Test
    public void pageLinkWithAFileTypeInItsHostOpensInTheApp() {
        Intent page = handle(send("https://www.aviation.example/news"));
        assertEquals(ActivityMain.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.aviation.example/news", page.getStringExtra(Intent.EXTRA_TEXT));
    }
}
