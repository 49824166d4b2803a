package com.welrabex.videoderbeta.extractor;

import android.app.Application;

import com.welrabex.videoderbeta.appinit.config.MineLioConfig;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;

import minelio.norderia.com.internal.ExtractionLib;
import minelio.norderia.com.internal.model.ExtractionResponse;
import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.IEResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Which extractor class runs, and the model the plug-in's extract answer parses into. */
@RunWith(RobolectricTestRunner.class)
public class ExtractorLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fallsBackToTheInTreeLibWithoutAPluginFile() {
        assertFalse(MineLioConfig.getLibFile(app).exists());
        assertSame(ExtractionLib.class, new MediaExtractor(app, "http://127.0.0.1/site/watch?v=x").resolveExtractorClass(app));
    }

    @Test
    public void pluginAnswerParsesIntoResultAndFormats() throws Exception {
        LoopbackSite site = new LoopbackSite();
        Class<?> plugin = new MediaExtractor(app, "").resolveExtractorClass(app);
        JSONObject request = new JSONObject().put("url", site.base + "/site/watch?v=sunrise01")
                .put("supportedSites", SavedSites.getInstance().toJson());
        JSONObject answer = (JSONObject) plugin.getMethod("extract", android.content.Context.class, JSONObject.class)
                .invoke(null, app, request);
        site.stop();
        assertEquals("minelio.norderia.com.external.ExtractionLib", plugin.getName());

        ExtractionResponse response = new ExtractionResponse(answer);
        assertTrue(response.isSuccess());
        IEResult result = response.getResult();
        assertEquals("LoopbackTube", result.getSiteConfigId());
        assertEquals("Sunrise over the bay", result.getMedia().getTitle());
        assertEquals(4, result.getExtractions().size());
        FormatInfo video = result.getExtractions().get(0).getFormatInfo();
        assertEquals("137", video.getTag());
        assertTrue(video.getHasVideoStream() && !video.getHasAudioStream());
        assertEquals(120, video.getVideoHeight());
        FormatInfo audio = result.getExtractions().get(1).getFormatInfo();
        assertTrue(audio.getHasAudioStream() && !audio.getHasVideoStream());
        assertTrue(result.getExtractions().get(0).getDownloadLink().startsWith(site.base + "/media/"));

        // Written back and read again, the result keeps its formats.
        JSONObject written = new JSONObject();
        result.toJson(written);
        IEResult again = new IEResult(written);
        assertEquals("140", again.getExtractions().get(1).getFormatInfo().getTag());
        assertEquals(result.getExtractions().get(0).getDownloadLink(), again.getExtractions().get(0).getDownloadLink());
    }
}
