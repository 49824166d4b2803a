/*
 * Seeds KeywordHistoryDao with four saves, then runs SearchSuggestionsLoader against a
 * LoopbackSite, collecting each onSuccess list as keyword strings in posts. LoopbackSite.await
 * waits for the post count, and the second post for "ferry" is compared as a whole list.
 */
package com.welrabex.videoderbeta.fragments;

import android.os.Looper;

import com.welrabex.videoderbeta.base.DualCallback;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.fragments.search.history.KeywordHistoryDao;
import com.welrabex.videoderbeta.fragments.search.history.KeywordHistoryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J7: the search box lists matching keyword history (newest first, one row per keyword), then the
 * plug-in's online suggestions after it (both posts carry the same list); a blank query lists history only.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionsLoaderTest {

    @Test
    public void historyMatchesFirstThenOnlineSuggestions() throws Exception {
        LoopbackSite site = new LoopbackSite();
        KeywordHistoryDao history = new KeywordHistoryDao();
        // "Ferry times" is saved at times 1 and 4; it is expected once and first because 4 is
        // newer than "ferry" at 3, and "tuning fork" does not match "ferry".
        history.saveEntry(new KeywordHistoryEntry("Ferry times", 1L));
        history.saveEntry(new KeywordHistoryEntry("tuning fork", 2L));
        history.saveEntry(new KeywordHistoryEntry("ferry", 3L));
        history.saveEntry(new KeywordHistoryEntry("Ferry times", 4L));
        final List<List<String>> posts = new ArrayList<>();
        DualCallback box = new DualCallback() {
            @Override
            public void onSuccess(Object object) {
                List<String> keywords = new ArrayList<>();
                for (Object entry : (List<?>) object) keywords.add(((KeywordHistoryEntry) entry).getKeyword());
                posts.add(keywords);
            }

            @Override
            public void onError(Object object) {
            }
        };
        new SearchSuggestionsLoader(RuntimeEnvironment.getApplication(), true).load(box, "ferry");
        LoopbackSite.await(() -> posts.size() == 2);
        // The second post holds the history matches followed by "Evening ferry", which comes from
        // the site's suggestions.
        assertEquals("[Ferry times, ferry, Evening ferry]", posts.get(1).toString());

        // a blank query lists the whole history and asks for nothing online
        new SearchSuggestionsLoader(RuntimeEnvironment.getApplication(), true).load(box, " ");
        LoopbackSite.await(() -> posts.size() == 3);
        // The sleep and idle give any stray online post time to arrive, so the count check below
        // would catch it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        site.stop();
        assertEquals(3, posts.size());
        assertEquals("[Ferry times, ferry, tuning fork]", posts.get(2).toString());
        // Four saves leave three rows, since the repeated keyword is kept once.
        assertEquals(3, history.loadAll().size());
    }
}
