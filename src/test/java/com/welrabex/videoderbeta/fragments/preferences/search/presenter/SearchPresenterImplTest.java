/*
 * Adds PreferenceSearchFragment to a themed AppCompatActivity and waits for its progress bar to
 * disappear as the sign that loading has finished. It then types a query into the search field and
 * checks the rows of the result list's adapter.
 */
package com.welrabex.videoderbeta.fragments.preferences.search.presenter;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.view.adapter.PreferenceAdapter;
import com.welrabex.videoderbeta.fragments.preferences.search.PreferenceSearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Settings search: the screen loads every preference off the main thread, then typing filters them. */
@RunWith(RobolectricTestRunner.class)
public class SearchPresenterImplTest {

    @Test
    public void loadsAllPreferencesAndFiltersByTypedQuery() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        // The theme is set before controller.setup(), so the activity's views are built with
        // AppTheme's attributes.
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PreferenceSearchFragment.newInstance()).commitNow();
        View progress = activity.findViewById(R.id.progress_bar);
        // Polls at most 100 times, sleeping 100 ms and then running the main looper each time, for
        // about 10 s in all. The sleep gives the loading thread time, and the idle delivers what
        // it posted.
        for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the bar is still visible after the polling ends, the test fails here.
        assertEquals(View.GONE, progress.getVisibility());

        // Matches only the summary of the auto-resume setting in its default mode (any network).
        ((EditText) activity.findViewById(R.id.search_view)).setText("  Any NETWORK ");
        PreferenceAdapter adapter = (PreferenceAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        assertEquals(1, adapter.getItemCount());
        assertEquals(activity.getString(R.string.auto_resume_downloads), adapter.getItem(0).getPreference().getTitle());
    }
}
