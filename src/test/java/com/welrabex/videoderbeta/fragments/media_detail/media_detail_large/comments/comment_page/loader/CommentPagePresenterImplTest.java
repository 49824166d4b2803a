/*
 * Loads a media item's comments from the loopback site through CommentPagePresenterImpl and reads
 * them back from the presenter, not from the callback. Then it removes the first comment and
 * checks that the list shrinks from two to one. Errors fail the test through the host callback,
 * and runOnView runs view work straight away, so no looper is involved.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.loader;

import com.welrabex.videoderbeta.extractor.LoopbackSite;

import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsArgument;
import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsError;
import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsResult;
import minelio.norderia.com.internal.api.yt_api.impl.comment.model.Comment;
import minelio.norderia.com.internal.model.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J13: a media item's comments load through the plug-in (mode 18); a removed comment leaves the list. */
@RunWith(RobolectricTestRunner.class)
public class CommentPagePresenterImplTest {

    @Test
    public void loadsTheItemsCommentsAndDropsARemovedOne() throws Exception {
        LoopbackSite site = new LoopbackSite();
        final List<CommentsResult> pages = new ArrayList<>();
        CommentPagePresenterImpl presenter = new CommentPagePresenterImpl(
                new CommentsArgument(new Media("sunrise01", site.base + "/site/watch?v=sunrise01")));
        presenter.load(RuntimeEnvironment.getApplication(), new CommentPagePresenter.CommentPageHost() {
            @Override
            public void onCommentsLoaded(CommentsResult result) {
                pages.add(result);
            }

            @Override
            public void onError(CommentsError error) {
                // Any error report fails with an AssertionError carrying the error code.
                throw new AssertionError("comments error " + error.getCode());
            }

            @Override
            public void runOnView(Runnable runnable) {
                // Runs the work at once on the calling thread.
                runnable.run();
            }
        }, null);
        // Waits for the first page delivered through onCommentsLoaded.
        LoopbackSite.await(() -> !pages.isEmpty());
        site.stop();
        List<Comment> comments = presenter.getResult().getComments();
        assertEquals(2, comments.size());
        assertEquals("Mira: Lovely colours.", comments.get(0).getAuthorName() + ": " + comments.get(0).getText());
        // Both comments come in one page, so the presenter must report no further page.
        assertFalse(presenter.hasMore());
        presenter.removeComment(comments.get(0));
        // After the removal, the remaining comment moves to index 0 and the list has one entry.
        assertEquals("Jon", presenter.getResult().getComments().get(0).getAuthorName());
        assertEquals(1, presenter.getResult().getComments().size());
    }
}
