/*
 * Checks ExtractionLib.runVideoderUtilsApi, which dispatches on an integer operation code.
 * Operation 0 turns subtitle cues into an SRT file; operation 2 fetches search suggestions through
 * the Communicator set by ExtractorLibInitiator.init. An unknown code such as 7 returns null. The
 * first test reads the written file back; the second records the outgoing HttpRequest and sets the
 * response status from the test.
 */
package minelio.norderia.com.internal;

import android.app.Application;
import android.content.Context;

import minelio.norderia.com.internal.api.subtitle.export.model.ExportResult;
import minelio.norderia.com.internal.api.suggest.model.SuggestionQuery;
import minelio.norderia.com.internal.api.suggest.model.SuggestionResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import velrilix.norderia.com.Communicator;
import velrilix.norderia.com.ExtractorLibInitiator;
import velrilix.norderia.com.net.HttpRequest;
import velrilix.norderia.com.net.HttpResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The in-tree extractor's utilities API (runVideoderUtilsApi), as the plug-in hands it on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtractionLibTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void op0WritesSrtWithoutRepeatedLines() throws Exception {
        // A private app folder, so the written SRT can be read back by path.
        String dir = app.getDir("subs", Context.MODE_PRIVATE).getPath();
        // Times are in microseconds: 1000000 is 1 s, 00:00:01,000, and 3723456000 is 3723.456 s,
        // 01:02:03,456. The second cue repeats the first cue's line, which must be dropped.
        JSONArray cues = new JSONArray()
                .put(new JSONObject().put("startTime", 0).put("endTime", 1000000).put("text", "The sun comes up. "))
                .put(new JSONObject().put("startTime", 1000000).put("endTime", 3723456000L).put("text", "The sun comes up.\nA ferry sounds its horn."));
        JSONObject config = new JSONObject().put("cues", cues).put("outputFileLocation", dir)
                .put("outputFileName", "ferry").put("outputFileExtension", "srt");

        JSONObject done = ExtractionLib.runVideoderUtilsApi(app, 0, new JSONObject().put("convertToSrtArgument", config));
        assertTrue(new ExportResult(done).isSuccess());
        // Cues are numbered from 1 and each ends with a blank line; the first cue's trailing space
        // is trimmed, and the repeated line is left out of cue 2.
        assertEquals("1\n00:00:00,000 --> 00:00:01,000\nThe sun comes up.\n\n"
                        + "2\n00:00:01,000 --> 01:02:03,456\nA ferry sounds its horn.\n\n",
                new String(Files.readAllBytes(new File(dir, "ferry.srt").toPath()), StandardCharsets.UTF_8));

        config.put("cues", new JSONArray());
        // An empty cue list is a failure, not an empty file.
        assertFalse(new ExportResult(ExtractionLib.runVideoderUtilsApi(app, 0, new JSONObject().put("convertToSrtArgument", config))).isSuccess());
        // A missing convertToSrtArgument fails instead of throwing.
        assertFalse(new ExportResult(ExtractionLib.runVideoderUtilsApi(app, 0, new JSONObject())).isSuccess());
        // An operation code with no handler returns null.
        assertNull(ExtractionLib.runVideoderUtilsApi(app, 7, new JSONObject()));
    }

    /** Suggestions go out through the host's Communicator and come back parsed. */
    @Test
    public void op2AsksThroughTheCommunicator() throws Exception {
        final HttpRequest[] sent = new HttpRequest[1];
        // A one-element array lets the anonymous Communicator read a status that the test changes
        // later.
        final int[] status = {200};
        // init installs this Communicator for the library, and operation 2 sends its request
        // through it.
        ExtractorLibInitiator.init(new Communicator() {
            @Override
            public HttpResponse request(HttpRequest httpRequest, boolean prefetch) {
                sent[0] = httpRequest;
                HttpResponse response = new HttpResponse(status[0]);
                // The body wraps the query and a nested array of [suggestion, number] pairs in a
                // function call; only the suggestion strings should come back.
                response.setStringContent("window.ac.h([\"ferry\",[[\"ferry horn\",0],[\"ferry times\",0]]])");
                return response;
            }

            // The members below are stubs that return null or do nothing.
            @Override
            public HttpResponse makeApiCall(HttpRequest request) {
                return null;
            }

            @Override
            public void log(String tag, String message) {
            }

            @Override
            public void logException(Throwable throwable) {
            }

            @Override
            public void log(Throwable throwable, String extraInfo, Object... args) {
            }

            @Override
            public Object runRhinoScript(String playerHash, String playerHashMethod, Object[] args, Class<?> returnType) {
                return null;
            }
        });
        JSONObject query = new JSONObject();
        // toJson writes the query's fields into the object that is given to it.
        new SuggestionQuery("ferry", false, "en").toJson(query);
        JSONObject params = new JSONObject().put("searchSuggestionArgument", query);

        SuggestionResult found = new SuggestionResult(ExtractionLib.runVideoderUtilsApi(app, 2, params));
        assertEquals(Arrays.asList("ferry horn", "ferry times"), found.getResult().getSuggestions());
        // The query text and language go out as the q and hl URL parameters.
        assertTrue(sent[0].getUrl().contains("q=ferry") && sent[0].getUrl().contains("hl=en"));
        // A User-Agent header is added first.
        assertEquals("User-Agent", sent[0].getHeaders().get(0).getName());

        // A 503 status makes the same request fail.
        status[0] = 503;
        JSONObject failed = ExtractionLib.runVideoderUtilsApi(app, 2, params);
        assertFalse(new SuggestionResult(failed).isSuccess());
        // The failure reports error code 1 inside the "error" object.
        assertEquals(1, failed.getJSONObject("error").getInt("error"));
    }
}
