/*
 * Runs SearchDataSourceImpl for the keyword "harbour" against LoopbackSite. The callback runs
 * posted work inline and fails on any error. The test waits for the first result page, then checks
 * the titles of its normal results and that the source is neither loading nor asking for another
 * search.
 */
package com.welrabex.videoderbeta.fragments.search.data;

import com.welrabex.videoderbeta.extractor.LoopbackSite;

import minelio.norderia.com.internal.api.yt_api.impl.search.model.SearchError;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.SearchResult;
import minelio.norderia.com.internal.model.SectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J8: a keyword search goes to the plug-in (mode 6) and comes back as the site's matching media. */
@RunWith(RobolectricTestRunner.class)
public class SearchDataSourceImplTest {

    @Test
    public void searchListsTheCatalogueMatchesAndNeedsNoFurtherPage() throws Exception {
        LoopbackSite site = new LoopbackSite();
        final List<SearchResult> pages = new ArrayList<>();
        SearchDataSourceImpl source = new SearchDataSourceImpl("harbour");
        source.start(RuntimeEnvironment.getApplication(), null, new SearchDataSource.SearchCallback() {
            @Override
            public void post(Runnable runnable) {
                // Posted work runs on the calling thread, so results arrive without a looper.
                runnable.run();
            }

            @Override
            public void onResult(SearchResult result) {
                pages.add(result);
            }

            @Override
            public void onError(SearchError error) {
                throw new AssertionError("search error " + error.getCode());
            }
        });
        // Waits until the first result page has been collected.
        LoopbackSite.await(() -> !pages.isEmpty());
        site.stop();
        List<String> titles = new ArrayList<>();
        // Only the normal results of the first page are read, each through its media wrapper's
        // title.
        for (SectionItem item : pages.get(0).getNormalResults()) titles.add(item.getMediaWrapper().getMedia().getTitle());
        // Both the matches and their order are checked: the sunrise clip comes before the ferry.
        assertEquals("[Sunrise over the bay, Evening ferry]", titles.toString());
        assertFalse(source.isLoading());
        // After this single page, the source asks for no further search.
        assertFalse(source.isSearchNeeded());
    }
}
