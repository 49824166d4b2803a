package standin.server;

import android.app.Application;

import minelio.norderia.com.external.ExtractionLib;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.SearchResponse;
import minelio.norderia.com.internal.model.ExtractionResponse;
import minelio.norderia.com.internal.model.IEExtraction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import velrilix.norderia.com.Communicator;
import velrilix.norderia.com.ExtractorLibInitiator;
import velrilix.norderia.com.net.HttpRequest;
import velrilix.norderia.com.net.HttpResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The loopback server's API and the plug-in stand-in answering from its media site. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoopbackServerTest {

    private final OkHttpClient http = new OkHttpClient();
    private LoopbackServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = new LoopbackServer();
        base = server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void apiServesConfigKeepsAndForgetsDeviceDataAndRefusesPremium() throws Exception {
        JSONObject config = new JSONObject(get("/config/app"));
        assertTrue(config.getBoolean("status"));
        JSONObject plugin = config.getJSONObject("response").getJSONObject("extractorConfig").getJSONObject("mineLio");
        assertEquals(base + "/plugin/lib.apk", plugin.getString("downloadUrl"));
        byte[] lib = http.newCall(new Request.Builder().url(plugin.getString("downloadUrl")).build()).execute().body().bytes();
        assertEquals(plugin.getString("checksum"), String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(lib))));

        post("/token/update", new FormBody.Builder().add("firebaseToken", "tok-1").build());
        JSONObject pulse = new JSONObject(post("/pulse", new FormBody.Builder().add("firebaseToken", "tok-1").add("brand", "x").build()));
        assertTrue(pulse.getJSONObject("response").getBoolean("isFirebaseTokenValid"));
        assertEquals("x", server.getDeviceRecord("device-1").get("brand"));

        assertTrue(new JSONObject(post("/deleteuserinfo", new FormBody.Builder().build())).getBoolean("status"));
        assertNull(server.getDeviceRecord("device-1"));

        JSONObject premium = new JSONObject(get("/verify/premium?md5=0123"));
        assertFalse(premium.getJSONObject("response").getBoolean("result"));
    }

    @Test
    public void pluginSearchesAndExtractsThroughTheBridge() throws Exception {
        ExtractorLibInitiator.init(new OkHttpCommunicator());
        Application app = RuntimeEnvironment.getApplication();

        JSONObject search = new JSONObject().put("searchArgument", new JSONObject().put("keyword", "ferry"));
        SearchResponse found = new SearchResponse(ExtractionLib.runYTApi(app, 6, search));
        assertTrue(found.isSuccess());
        assertEquals(1, found.getResult().getNormalResults().size());
        String pageUrl = found.getResult().getNormalResults().get(0).getMediaWrapper().getMedia().getWebPageUrl();

        JSONArray sites = new JSONObject(get("/config/app")).getJSONObject("response")
                .getJSONObject("extractorConfig").getJSONArray("supportedSitesForDownloading");
        ExtractionResponse detail = new ExtractionResponse(ExtractionLib.extract(app,
                new JSONObject().put("url", pageUrl).put("supportedSites", sites)));
        assertTrue(detail.isSuccess());
        assertEquals("Evening ferry", detail.getResult().getMedia().getTitle());
        List<IEExtraction> formats = detail.getResult().getExtractions();
        assertEquals(4, formats.size());
        assertTrue(formats.get(0).getOnlyForMuxing() && formats.get(1).getOnlyForMuxing());
        assertEquals("hls", formats.get(3).getFormatInfo().getProtocol());
        assertEquals(1, detail.getResult().getSubtitles().size());
        assertNotNull(http.newCall(new Request.Builder().url(formats.get(2).getDownloadLink()).build()).execute().body());
    }

    private String get(String path) throws Exception {
        return http.newCall(new Request.Builder().url(base + path).build()).execute().body().string();
    }

    private String post(String path, FormBody body) throws Exception {
        Request request = new Request.Builder().url(base + path).header(LoopbackServer.DEVICE_HEADER, "device-1").post(body).build();
        return http.newCall(request).execute().body().string();
    }

    /** The plug-in's view of the app's HTTP bridge: plain requests, and API calls on the base URL. */
    private class OkHttpCommunicator implements Communicator {
        @Override
        public HttpResponse request(HttpRequest httpRequest, boolean prefetch) {
            try {
                Response response = http.newCall(new Request.Builder().url(httpRequest.getUrl()).build()).execute();
                HttpResponse out = new HttpResponse(response.code());
                out.setStringContent(response.body().string());
                return out;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public HttpResponse makeApiCall(HttpRequest request) {
            request.setUrl(base + request.getUrl());
            return request(request, true);
        }

        @Override
        public void log(String tag, String message) {
        }

        @Override
        public void logException(Throwable throwable) {
            throwable.printStackTrace();
        }

        @Override
        public void log(Throwable throwable, String extraInfo, Object... args) {
        }

        @Override
        public Object runRhinoScript(String playerHash, String playerHashMethod, Object[] args, Class<?> returnType) {
            return null;
        }
    }
}
