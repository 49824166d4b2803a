/*
 * Checks ExtractionLib.getIE and extract against site lists built in the test. A MediaLinks entry
 * carries a host regex and a list of media regexes, and getIE returns a match only when the host
 * regex and at least one media regex accept the URL. The cases cover a good URL, an empty URL, the
 * wrong path, the wrong host, a partial host pattern, an invalid regex and a null list. The last
 * test passes the same kind of site in JSON form to extract with a URL no listed site accepts.
 */
package minelio.norderia.com.internal;

import android.app.Application;

import minelio.norderia.com.internal.model.MediaLinks;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** getIE picks a site only when its host pattern and one of its media patterns accept the whole URL. */
@RunWith(RobolectricTestRunner.class)
public class ExtractionLibSiteMatchTest {

    /**
     * Escaped dots make the pattern match only the literal host 127.0.0.1.
     */
    private static final String HOST = "127\\.0\\.0\\.1";
    /**
     * Allows either scheme and an optional port, needs an id made of letters, digits, "_" or "-",
     * and accepts anything after the id.
     */
    private static final String WATCH = "https?://127\\.0\\.0\\.1(:\\d+)?/site/watch\\?v=[A-Za-z0-9_-]+.*";

    /**
     * getIE reads the host pattern from setSecondaryUrl and the media patterns from
     * setPrimaryUrls; setPrimaryUrl holds the site id.
     */
    private static ArrayList<MediaLinks> sites(String host, String... patterns) {
        MediaLinks site = new MediaLinks();
        site.setPrimaryUrl("LoopbackTube");
        site.setSecondaryUrl(host);
        site.setPrimaryUrls(new ArrayList<>(Arrays.asList(patterns)));
        return new ArrayList<>(Arrays.asList(site));
    }

    @Test
    public void matchesHostAndWholeMediaUrl() {
        Application app = RuntimeEnvironment.getApplication();
        // "x" fails but WATCH matches, so one matching media pattern is enough.
        assertNotNull(ExtractionLib.getIE(app, "http://127.0.0.1:8080/site/watch?v=ferry02", sites(HOST, "x", WATCH)));
        assertNull(ExtractionLib.getIE(app, "", sites(HOST, WATCH)));
        // The host matches but "/site/channel/harbour" fits no media pattern.
        assertNull(ExtractionLib.getIE(app, "http://127.0.0.1:8080/site/channel/harbour", sites(HOST, WATCH)));
        assertNull(ExtractionLib.getIE(app, "http://127.0.0.2:8080/site/watch?v=ferry02", sites(HOST, WATCH)));
        // The host pattern must match the whole host, and a bad pattern answers "not supported".
        assertNull(ExtractionLib.getIE(app, "http://127.0.0.1:8080/site/watch?v=ferry02", sites("127", WATCH)));
        // "(" is not a valid regex; getIE returns null instead of throwing.
        assertNull(ExtractionLib.getIE(app, "http://127.0.0.1:8080/site/watch?v=ferry02", sites(HOST, "(")));
        assertNull(ExtractionLib.getIE(app, "http://127.0.0.1:8080/site/watch?v=ferry02", null));
    }

    /** extract answers null, without running a request, for a URL no listed site accepts. */
    @Test
    public void extractAnswersNullForUnsupportedUrl() throws Exception {
        // extract takes sites as JSON objects with id, hostPattern and a mediaPatterns array.
        JSONObject site = new JSONObject().put("id", "LoopbackTube").put("hostPattern", HOST)
                .put("mediaPatterns", new JSONArray().put(WATCH));
        assertNull(ExtractionLib.extract(RuntimeEnvironment.getApplication(), new JSONObject()
                .put("url", "http://example.invalid/watch?v=1").put("supportedSites", new JSONArray().put(site))));
    }
}
