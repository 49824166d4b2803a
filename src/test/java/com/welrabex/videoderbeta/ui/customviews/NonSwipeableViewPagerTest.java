/*
 * Checks that the app name resolves under a plain Application and that two R classes from
 * different packages hold the same id for it. It then checks that a NonSwipeableViewPager with
 * swiping turned off declines both to intercept and to handle an ACTION_DOWN.
 */
package com.welrabex.videoderbeta.ui.customviews;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The build pipeline: AAR classes on the class path, and the linked resources with the pinned id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NonSwipeableViewPagerTest {

    @Test
    public void pagerWithSwipingOffIgnoresTouchesAndResourcesResolve() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Videoder", app.getString(minelio.norderia.com.R.string.app_name));
        assertEquals(minelio.norderia.com.R.string.app_name, com.norderia.storyboard.R.string.app_name);

        NonSwipeableViewPager pager = new NonSwipeableViewPager(app);
        pager.setSwipable(false);
        long now = SystemClock.uptimeMillis();
        // A down event at (10, 10) with the same down and event time and no meta state is enough
        // to reach both touch paths.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
    }
}
