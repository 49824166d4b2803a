/*
 * Checks the ad store reached through DependencyProvider's fetchStore: per-ad records saved with
 * saveAdInfo and read back by getAdInfo within an age limit, and per-provider impression events
 * that InternalUtils.AdUtils.isOverCount counts against a cap. Both tests use the same singleton
 * store, and each test purges old rows near its end.
 */
package com.norderia.ads.fetch.core.db;

import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J54: the ad store keeps per-ad records until they expire and logs impressions that cap a provider. */
@RunWith(RobolectricTestRunner.class)
public class AdDaoTest {

    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void storedAdIsReturnedUntilItsExpiryThenDropped() {
        AdDao dao = DependencyProvider.getInstance().fetchStore;
        long now = System.currentTimeMillis();
        assertTrue(dao.saveAdInfo(new AdRecord("fresh", 48, now - 1000, now - 500, 2, 5)));
        // The old record was last seen 48 hours ago, so it falls outside a limit of 1 but inside a
        // limit of 3, which the message below reads as days.
        assertTrue(dao.saveAdInfo(new AdRecord("old", 48, now - 48 * HOUR, now - 48 * HOUR, 1, 1)));

        AdRecord fresh = dao.getAdInfo("fresh", 1L);
        assertEquals(now - 1000, fresh.getLastImpressionMillis());
        assertEquals(now - 500, fresh.getLastClickMillis());
        assertEquals(2, fresh.getTotalClicks());
        assertEquals(5, fresh.getTotalImpressions());
        assertNull("older than a day", dao.getAdInfo("old", 1L));
        assertNotNull(dao.getAdInfo("old", 3L));

        // Saving the same identifier again replaces its row.
        dao.saveAdInfo(new AdRecord("fresh", 48, now, now, 2, 6));
        assertEquals(6, dao.getAdInfo("fresh", 1L).getTotalImpressions());

        // Deleting with a limit of 1 removes the 48-hour-old row but keeps the one saved just now.
        dao.deleteAdInfoOlderThan(1L);
        assertNull(dao.getAdInfo("old", 3L));
        assertNotNull(dao.getAdInfo("fresh", 1L));
    }

    @Test
    public void impressionsAreLoggedPerProviderAndCapIt() {
        AdDao dao = DependencyProvider.getInstance().fetchStore;
        long now = System.currentTimeMillis();
        assertTrue(dao.saveImpression(new ImpressionEvent(48, now)));
        dao.saveImpression(new ImpressionEvent(48, now - 2 * HOUR));
        dao.saveImpression(new ImpressionEvent(30, now));

        // Provider 48 has impressions at now and two hours ago: a one-hour window counts 1 and a
        // three-hour window counts 2.
        assertEquals(1, dao.getImpressions(48, HOUR).size());
        assertEquals(2, dao.getImpressions(48, 3 * HOUR).size());
        assertEquals(now, dao.getImpressions(30, HOUR).get(0).getTimeMillis());

        // With a cap of 2, the two impressions in three hours reach it and count as over, while
        // the single one in the last hour does not; a zero window never caps, even with a cap of
        // 1.
        assertTrue(InternalUtils.AdUtils.isOverCount(0, 48, 3 * HOUR, 2));
        assertFalse(InternalUtils.AdUtils.isOverCount(0, 48, HOUR, 2));
        assertFalse("no window, no cap", InternalUtils.AdUtils.isOverCount(0, 48, 0, 1));

        // The settings' "clear ad data" deletes with 0 days.
        dao.deleteImpressionsOlderThan(0L);
        assertTrue(dao.getImpressions(48, 3 * HOUR).isEmpty());
    }
}
