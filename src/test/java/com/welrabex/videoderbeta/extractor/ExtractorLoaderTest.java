/*
 * Checks that MediaExtractor resolves to the built-in ExtractionLib class when no plug-in library
 * file has been fetched.
 */
package com.welrabex.videoderbeta.extractor;

import android.app.Application;

import com.welrabex.videoderbeta.appinit.config.MineLioConfig;

import minelio.norderia.com.internal.ExtractionLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/** Which extractor class runs. */
@RunWith(RobolectricTestRunner.class)
public class ExtractorLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fallsBackToTheInTreeLibWithoutAPluginFile() {
        // No config load or fetch runs in this test, so the fresh app has no plug-in file.
        assertFalse(MineLioConfig.getLibFile(app).exists());
        // assertSame compares the Class objects by identity, so a same-named class from another
        // loader would fail.
        assertSame(ExtractionLib.class, new MediaExtractor(app, "http://127.0.0.1/site/watch?v=x").resolveExtractorClass(app));
    }
}
