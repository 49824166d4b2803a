/*
 * Runs the image search for one query twice against LoopbackSite. The first call must deliver a
 * page of images whose thumbnail links start with http. The second call must grow the request's
 * result instead of replacing it. The same request object and listener are reused, so the request
 * keeps the accumulated result between calls, and each delivered page also lands in the shared
 * pages list through onResult.
 */
package com.welrabex.videoderbeta.metadataeditor.imagesearch.provider;

import android.os.Handler;
import android.os.Looper;

import com.welrabex.videoderbeta.extractor.LoopbackSite;

import minelio.norderia.com.internal.api.yt_api.impl.image_search.model.ImageSearchError;
import minelio.norderia.com.internal.api.yt_api.impl.image_search.model.ImageSearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The cover picker's image search (mode 17 of the plug-in): a page of images, the next page appended. */
@RunWith(RobolectricTestRunner.class)
public class ImageSearchRequestTest {

    @Test
    public void searchFindsCoversAndTheNextSearchAppendsAPage() throws Exception {
        LoopbackSite site = new LoopbackSite();
        try {
            final List<ImageSearchResult> pages = new ArrayList<>();
            // postToUi hands work to the main looper's handler, so callbacks run on that thread.
            // onError throws an AssertionError naming the error code rather than recording
            // anything, so no error is counted as a page.
            ImageSearchProvider.ResultListener listener = new ImageSearchProvider.ResultListener() {
                @Override
                public void postToUi(Runnable runnable) {
                    new Handler(Looper.getMainLooper()).post(runnable);
                }

                @Override
                public void onResult(ImageSearchResult result) {
                    pages.add(result);
                }

                @Override
                public void onError(ImageSearchError error) {
                    throw new AssertionError("error " + error.getCode());
                }
            };
            ImageSearchRequest request = new ImageSearchRequest("evening ferry");
            request.search(RuntimeEnvironment.getApplication(), listener);
            LoopbackSite.await(() -> pages.size() == 1);
            int first = pages.get(0).getImages().size();
            assertTrue(first > 0);
            assertTrue(pages.get(0).getImages().get(0).getThumbUrl().startsWith("http"));

            request.search(RuntimeEnvironment.getApplication(), listener);
            LoopbackSite.await(() -> pages.size() == 2);
            // The request's own result must hold both pages. With a first page of, say, 20 images
            // the total must be 40, which also requires the second page to be the same size as the
            // first.
            assertEquals(2 * first, request.getResult().getImages().size());
        } finally {
            site.stop();
        }
    }
}
