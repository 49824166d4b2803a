package com.c.a.b.e;

import android.app.Application;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The image loader's view target: an unmeasured view is decoded for its maximum size, when bounded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageViewAwareTest {

    @Test
    public void unmeasuredViewFallsBackToItsBoundedMaximum() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setMaxWidth(120);
        ImageViewAware target = new ImageViewAware(view);
        assertEquals(120, target.getWidth());
        // the default maximum is unbounded: no size to decode for
        assertEquals(0, target.getHeight());
    }
}
