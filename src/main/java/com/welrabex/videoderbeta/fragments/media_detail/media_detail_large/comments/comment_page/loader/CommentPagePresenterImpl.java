/*
 * Fetches pages of comments through YtApiExtractor and keeps them in one accumulated
 * CommentsResult. load cancels any running task, then either replays a cached error or builds a
 * JSON request from the argument, sort keyword and current continuation data. The extractor
 * answers through onResponse, and parseResponse appends the new page or caches the error, then
 * posts the outcome to the host through runOnView. State shared between calls: result,
 * cachedError, loading, listener, the current task, and the static removedCommentId, which every
 * instance shares.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.loader;

import android.content.Context;

import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsArgument;
import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsError;
import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsResponse;
import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsResult;
import minelio.norderia.com.internal.api.yt_api.impl.comment.model.Comment;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.AppUtils.NetworkUtils;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds up the comments of one page, using continuation data to fetch the next page. The last
 * error is cached and replayed until clearError or until the network is back.
 */
public class CommentPagePresenterImpl implements CommentPagePresenter, AsyncOperation.ResponseCallback{
    // id of a comment to drop from the result the next time it is read
    public static String removedCommentId;

    /**
     * Accumulated comments plus page metadata; its continuation data is the cursor for the next
     * request.
     */
    private CommentsResult result;
    /**
     * True from fetchComments until parseResponse or cancelTask runs.
     */
    private boolean loading;
    /**
     * While set, load replays this error instead of fetching, and hasMore returns false.
     */
    private CommentsError cachedError;
    protected CommentPageHost listener;
    protected YtApiExtractor task;
    private CommentsArgument argument;

    @Override
    public void onResponse(Object response) {
        // A response that is not a JSONObject throws ClassCastException here, before
        // parseResponse's try block.
        parseResponse((JSONObject) response);
    }

    public CommentPagePresenterImpl(CommentsArgument arg) {
        this.argument = arg;
        // Starts from the smuggled result if the argument has one; otherwise it starts from a
        // fresh result seeded with the argument's continuation data.
        initResult(true);
    }

    @Override
    public void load(Context context, CommentPageHost listener, String keyword) {
        // The old task is cancelled before the listener is replaced, so the old request cannot
        // deliver into the new listener; this also resets loading.
        cancelTask();

        this.listener = listener;

        // a "no internet" error is dropped once the network is back
        if (cachedError != null && cachedError.getCode() == 1 && NetworkUtils.isNetworkAvailable(context)) {
            cachedError = null;
        }

        // Any other cached error is replayed without a request until clearError clears it.
        if (cachedError != null) {
            if (listener != null) {
                listener.onError(cachedError);
            }
            return;
        }

        fetchComments(context, keyword);

    }

    private void fetchComments(Context context, String keyword) {
        // loading is set before the task starts, so isLoading is true for the whole request.
        loading = true;

        JSONObject args = null;
        try {
            args = new JSONObject();
            // args is created before put, so if put throws, the request still goes out with args
            // lacking the commentsArgument key.
            args.put("commentsArgument", buildRequestArgument(keyword));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        YtApiExtractor.RunParams params = new YtApiExtractor.RunParams(18, args);

        task = new YtApiExtractor(context, params);
        // The extractor delivers its response to onResponse.
        task.setCallback(this);

        task.start();
    }

    private JSONObject buildRequestArgument(String keyword) throws JSONException {
        JSONObject payload = new JSONObject();

        CommentsArgument commentsArgument;

        // A type 2 argument also carries the parent comment, so its request is for that comment's
        // replies; every other type sends only the media.
        if (argument.getType() != 2)
            commentsArgument = new CommentsArgument(argument.getMedia());
        else
            commentsArgument = new CommentsArgument(argument.getMedia(), argument.getComment());

        commentsArgument.setSortData(keyword);
        // The first request uses the continuation data from initResult; each later one uses the
        // value saved by the previous page.
        commentsArgument.setContinuationData(result.getContinuationData());

        commentsArgument.toJson(payload);

        return payload;
    }

    public void parseResponse(JSONObject response) {
        try {
            // loading is cleared before parsing, so a parse failure also ends the loading state.
            loading = false;
            CommentsResponse fetcherResponse = new CommentsResponse(response);
            if(fetcherResponse.isSuccess()) {
                handleResult(fetcherResponse.getResult());
            } else {
                reportError(fetcherResponse.getError());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception while parsing or handling the response is reported as
            // CommentsError(2).
            reportError(new CommentsError(2));
        }
    }

    @Override
    public void updateComment(Comment comment) {
        if(comment != null) {
            if(result.getComments() != null) {
                // Every entry equal to the given comment is replaced in place, so the list keeps
                // its order and size.
                for(int i = 0; i < result.getComments().size(); i++) {
                    if(result.getComments().get(i).equals(comment))
                        result.getComments().set(i, comment);
                }
            }

            // Comment ids are compared null-safely, so the argument's comment also picks up the
            // update when it matches.
            if(argument.getComment() != null && StringUtils.equalsNullSafe(argument.getComment().getCommentId(), comment.getCommentId())) {
                argument.setComment(comment);
            }
        }
    }

    @Override
    public void removeComment(Comment comment) {
        if(comment != null && result.getComments() != null) {
            // Removal goes through the iterator, so entries can be dropped during the loop without
            // ConcurrentModificationException; every equal entry is removed.
            Iterator<Comment> iterator = result.getComments().iterator();
            while (iterator.hasNext()) {
                Comment comment1 = iterator.next();
                if(comment1.equals(comment))
                    iterator.remove();
            }
        }
    }

    @Override
    public CommentsArgument getArgument() {
        return argument;
    }

    private void handleResult(CommentsResult result) {
        // Metadata is merged only while the accumulated list is null or empty, that is, for the
        // first page after init; later pages only append comments.
        if (VideoderUtils.isNullOrEmpty(this.result.getComments())) {
            mergeResultMetadata(result);
        }

        if (!VideoderUtils.isNullOrEmpty(result.getComments())) {
            this.result.getComments().addAll(result.getComments());
        }
        // Continuation data is overwritten on every page, so a page with blank continuation data
        // makes hasMore false.
        this.result.setContinuationData(result.getContinuationData());

        if (listener != null) {

            // The host is given only the incoming page, not the accumulated result, which it reads
            // through getResult.
            final CommentsResult incoming = result;

            listener.runOnView(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the runnable runs, because detach or a later load may have
                    // replaced the listener.
                    if (listener != null)
                        listener.onCommentsLoaded(incoming);
                }
            });
        }
    }

    private void reportError(final CommentsError error) {
        // The error is cached before it is posted, so hasMore is false at once and the next load
        // replays it.
        this.cachedError = error;
        if (listener != null) {
            listener.runOnView(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onError(error);
                }
            });
        }
    }

    /**
     * Only present values overwrite: noComments is only ever set to true here, and a count of 0 or
     * a blank string keeps the existing value.
     */
    private void mergeResultMetadata(CommentsResult result) {
        if (result.isNoComments())
            this.result.setNoComments(result.isNoComments());

        if (result.getCommentCount() > 0)
            this.result.setCommentCount(result.getCommentCount());

        if (!StringUtils.isBlankOrInvalid(result.getCommentCountString()))
            this.result.setCommentCountString(result.getCommentCountString());

        if (!StringUtils.isBlankOrInvalid(result.getAddCommentReplyData()))
            this.result.setAddCommentReplyData(result.getAddCommentReplyData());

        if (!StringUtils.isBlankOrInvalid(result.getCustomMessage()))
            this.result.setCustomMessage(result.getCustomMessage());

        if (!VideoderUtils.isNullOrEmpty(result.getSortOptions()))
            this.result.setSortOptions(result.getSortOptions());

        if (!StringUtils.isBlankOrInvalid(result.getAddCommentReplyProfileThumbnail()))
            this.result.setAddCommentReplyProfileThumbnail(result.getAddCommentReplyProfileThumbnail());
    }

    @Override
    public boolean hasMore() {
        // Example: with no error, noComments false and continuation "abc", this returns true;
        // after a page arrives with blank continuation data, it returns false.
        return cachedError == null && !this.result.isNoComments() && !StringUtils.isBlankOrInvalid(result.getContinuationData());
    }

    @Override
    public CommentsResult getResult() {
        // Because removedCommentId is static, the first instance to read its result removes the
        // matching comment and clears the id, so other instances never see it.
        if (!StringUtils.isBlankOrInvalid(removedCommentId)) {
            Iterator<Comment> iterator = result.getComments().iterator();
            while (iterator.hasNext()) {
                Comment comment = iterator.next();
                if (StringUtils.equalsNullSafe(removedCommentId, comment.getCommentId()))
                    iterator.remove();
            }
            removedCommentId = null;
        }
        return result;
    }

    @Override
    public void detach() {
        // The listener is cleared before cancelling, so any runnable already queued finds null and
        // drops its callback.
        listener = null;
        cancelTask();
    }

    private void cancelTask() {
        this.loading = false;
        if (this.task != null) {
            task.cancel();
            // The callback and context are cleared so a task that still finishes cannot call back
            // into this presenter or keep the context.
            task.setCallback(null);
            task.setContext(null);
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void clearError() {
        cachedError = null;
    }


    @Override
    public void initResult(boolean initWithArg) {
        // A smuggled result takes precedence whatever the flag says. With false, the metadata is
        // kept, but the list is emptied and the continuation reset, so the next page merges
        // metadata again.
        if (getArgument().getSmuggledResult() != null) {
            result = argument.getSmuggledResult();
        } else if (initWithArg) {
            result = new CommentsResult();
            result.setContinuationData(argument.getContinuationData());
        } else {
            result.setComments(new ArrayList<Comment>());
            result.setContinuationData(argument.getContinuationData());
        }
    }
}
