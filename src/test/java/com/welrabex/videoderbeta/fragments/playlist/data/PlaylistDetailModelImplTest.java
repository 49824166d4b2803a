/*
 * Exercises PlaylistDetailModelImpl against LoopbackSite. One test loads a known playlist, feeds
 * the result into a PlaylistPresenterImpl, and checks the row order and which rows are selected.
 * The other test loads an unknown list and checks that the kept error is replayed on a second load
 * and released by clearError. Both callbacks run posted work inline and collect answers in plain
 * lists, which LoopbackSite.await polls.
 */
package com.welrabex.videoderbeta.fragments.playlist.data;

import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.fragments.playlist.presenter.impl.PlaylistPresenterImpl;

import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailError;
import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailResult;
import minelio.norderia.com.internal.model.MediaList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J14: the playlist page loads the list (mode 7) and lists its header first, then its items. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDetailModelImplTest {

    @Test
    public void playlistPageListsHeaderThenItems() throws Exception {
        LoopbackSite site = new LoopbackSite();
        final List<PlaylistDetailResult> pages = new ArrayList<>();
        PlaylistDetailModelImpl model = new PlaylistDetailModelImpl(
                new MediaList("harbour-uploads", site.base + "/site/playlist?list=harbour-uploads"));
        model.load(RuntimeEnvironment.getApplication(), new PlaylistDetailModel.Callback() {
            @Override
            public void onResult(PlaylistDetailResult response) {
                pages.add(response);
            }

            @Override
            public void onError(PlaylistDetailError error) {
                throw new AssertionError("playlist error " + error.getCode());
            }

            @Override
            public void post(Runnable runnable) {
                // Runs the posted work on the calling thread, so no looper is needed for the
                // result to arrive.
                runnable.run();
            }
        });
        LoopbackSite.await(() -> !pages.isEmpty());
        site.stop();
        // After one page has arrived, the model reports that it needs no further load.
        assertFalse(model.shouldLoad());

        // The second argument decides selection by webId; here only "ferry02" counts as selected.
        PlaylistPresenterImpl page = new PlaylistPresenterImpl(null, id -> id.equals("ferry02"));
        // Items are added before the playlist is set, yet the header still ends up at position 0.
        page.addMedia(model.getResult().getItems());
        page.setPlaylist(model.getResult().getMediaList());
        // 3 rows are the playlist header plus its two items.
        assertEquals(3, page.getItemCount());
        assertEquals("Harbour uploads", page.getItem(0).getMediaList().getTitle());
        assertEquals("Sunrise over the bay", page.getItem(1).getMediaViewModel().getMedia().getMedia().getTitle());
        assertFalse(page.getItem(1).getMediaViewModel().isSelected());
        assertEquals("ferry02", page.getItem(2).getMediaViewModel().getMedia().getMedia().getWebId());
        // Row 2 holds "ferry02", which the predicate selects; row 1 holds another id and stays
        // unselected.
        assertEquals(true, page.getItem(2).getMediaViewModel().isSelected());
    }

    /** An unknown list is refused (code 2); the stored error answers the next load at once until cleared. */
    @Test
    public void refusedListErrorStopsLoadingUntilCleared() throws Exception {
        LoopbackSite site = new LoopbackSite();
        final List<Integer> errors = new ArrayList<>();
        PlaylistDetailModel.Callback callback = new PlaylistDetailModel.Callback() {
            @Override
            public void onResult(PlaylistDetailResult response) {
                throw new AssertionError("unexpected result");
            }

            @Override
            public void onError(PlaylistDetailError error) {
                errors.add(error.getCode());
            }

            @Override
            public void post(Runnable runnable) {
                runnable.run();
            }
        };
        PlaylistDetailModelImpl model = new PlaylistDetailModelImpl(new MediaList("gone", site.base + "/site/playlist?list=gone"));
        model.load(RuntimeEnvironment.getApplication(), callback);
        LoopbackSite.await(() -> !errors.isEmpty());
        site.stop();
        // A stored error also stops shouldLoad from asking for another load.
        assertFalse(model.shouldLoad());
        // This second load is answered from the stored error without waiting, so errors already
        // holds two codes, "[2, 2]", by the next line.
        model.load(RuntimeEnvironment.getApplication(), callback);
        assertEquals("[2, 2]", errors.toString());
        // Replaying the stored error leaves the model not loading.
        assertFalse(model.isLoading());
        model.clearError();
        // clearError drops the stored error, so shouldLoad is true again.
        assertEquals(true, model.shouldLoad());
    }
}
