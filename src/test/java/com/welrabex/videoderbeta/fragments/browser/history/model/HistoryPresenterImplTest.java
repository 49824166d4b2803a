/*
 * Fills a HistoryDao and reads it through HistoryPresenterImpl via its store provider: pages of up
 * to 20 newest first, a title query that narrows the count, deletion by position and URL, and a
 * full clear. The second test checks that the next page's start moves back after a row is deleted
 * from a page already shown.
 */
package com.welrabex.videoderbeta.fragments.browser.history.model;

import com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryDao;
import com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Browser history ("historyManager" DB): pages newest first, search, delete and clear. */
@RunWith(RobolectricTestRunner.class)
public class HistoryPresenterImplTest {

    @Test
    public void historyAddsPagesSearchesDeletesAndClears() {
        final HistoryDao dao = new HistoryDao();
        for (int i = 0; i < 25; i++) {
            dao.insertEntry(new HistoryEntry("http://127.0.0.1/site/watch?v=" + i, "Ferry " + i, 1000L + i));
        }
        // After 27 inserts the count is 25, so re-adding v=3 at time 5000 replaces its earlier
        // row, and the blank-URL entry below is not counted.
        dao.insertEntry(new HistoryEntry("http://127.0.0.1/site/watch?v=3", "Ferry 3 again", 5000L));
        dao.insertEntry(new HistoryEntry(" ", "blank", 6000L));

        HistoryPresenterImpl presenter = new HistoryPresenterImpl(new HistoryPresenter.HistoryStoreProvider() {
            @Override
            public HistoryDao getStore() {
                return dao;
            }
        });
        assertEquals(25, presenter.getCount());
        List<HistoryEntry> first = presenter.loadNextPage();
        assertEquals(20, first.size());
        // Time 5000 puts "Ferry 3 again" first; next comes "Ferry 24" at 1024, the newest of the
        // others.
        assertEquals("Ferry 3 again", first.get(0).getTitle());
        assertEquals("Ferry 24", first.get(1).getTitle());
        // 25 rows give a page of 20, then 5, then an empty page.
        assertEquals(5, presenter.loadNextPage().size());
        assertTrue(presenter.loadNextPage().isEmpty());

        presenter.setQuery("Ferry 2");
        // "Ferry 2" matches Ferry 2 and Ferry 20 to 24, six titles.
        assertEquals(6, presenter.getCount());
        // The arguments are the row's list position and its URL; removing v=2 brings the filtered
        // count to 5.
        presenter.deleteEntry(0, "http://127.0.0.1/site/watch?v=2");
        assertEquals(5, presenter.getCount());
        assertEquals(5, presenter.loadNextPage().size());

        dao.clearAll();
        assertEquals(0, dao.countEntries(null));
    }

    /** Deleting the first page's last entry (list position 20, under one date header) leaves no entry out of the next. */
    @Test
    public void nextPageAfterDeletingAShownEntryStartsOneRowEarlier() {
        final HistoryDao dao = new HistoryDao();
        for (int i = 0; i < 25; i++) {
            dao.insertEntry(new HistoryEntry("http://127.0.0.1/site/watch?v=" + i, "Ferry " + i, 1000L + i));
        }
        HistoryPresenterImpl presenter = new HistoryPresenterImpl(() -> dao);
        presenter.loadNextPage();
        // Newest first, the first page runs from Ferry 24 down to Ferry 5; with v=5 gone, Ferry 4
        // becomes the 20th remaining row, so the next page must start there and not skip it.
        presenter.deleteEntry(20, "http://127.0.0.1/site/watch?v=5");
        assertEquals("Ferry 4", presenter.loadNextPage().get(0).getTitle());
    }
}
