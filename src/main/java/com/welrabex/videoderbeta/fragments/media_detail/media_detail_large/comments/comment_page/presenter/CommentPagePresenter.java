/*
 * Shows one page of comments, either a media item's comments (type 1) or the replies to one
 * comment (type 2), and handles what the user does on them. The repository loader fetches pages
 * and owns the argument and the accumulated result, the list manager holds the rows, and a view
 * may be attached or detached at any time. Loads start from resume, reload, loadMore or a sort
 * choice, with this presenter passed as the host, and come back through onCommentsLoaded or
 * onError, which rebuild the header, footer and top comment and then append comments or show an
 * empty or error state. Row actions look up the comment by position, turn its action data into a
 * YTServiceOption and run it through VideoOptionMenu, then patch the comment in both the list and
 * the repository once it completes. Nearly every entry point returns early when no view is
 * attached, because the view's context also serves as the MainView host.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.presenter;

import android.util.Pair;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.loader.CommentPagePresenterImpl;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.model.CommentHeader;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.model.CommentsAdapterItem;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.presenter2.CommentsListManager;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.presenter2.CommentsListManagerImpl;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.view.CommentsView;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.choicedialog.ChoiceDialog;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.choicedialog.DialogConfig;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.choicedialog.DialogConfigBuilder;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.choicedialog.SingleSelectListener;
import com.welrabex.videoderbeta.utils.CollectionUtils;
import com.welrabex.videoderbeta.utils.ErrorReporter;
import com.welrabex.videoderbeta.utils.VideoOptionMenu;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsArgument;
import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsError;
import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsResult;
import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.SortOption;
import minelio.norderia.com.internal.api.yt_api.impl.comment.model.Comment;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTServiceOption;
import minelio.norderia.com.internal.api.yt_api.url.UrlUtils;
import minelio.norderia.com.internal.model.Uploader;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Serves as the loader's host, receiving load callbacks and giving access to the list manager, and
 * as the presenter behind the comments view.
 */
public class CommentPagePresenter implements
        com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.loader
                .CommentPagePresenter.CommentPageHost,
        CommentPageView {
    /**
     * Null while no view is attached; callbacks check it again because they can arrive after the
     * view has gone.
     */
    @Nullable
    private CommentsView view;
    /**
     * Holds the argument, the loaded result and the loading and has-more state; the presenter
     * passes itself to load so results come back here.
     */
    private com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.loader
            .CommentPagePresenter repository;
    /**
     * Runs YTServiceOption actions for vote, delete, edit and reply, and decides whether an action
     * needs sign-in first.
     */
    private VideoOptionMenu authHelper;
    /**
     * Holds every row, including the top comment, header, footer and loading rows, and is bound to
     * the view's adapter only while a view is attached.
     */
    private CommentsListManager adapter;
    /**
     * One input dialog shared by reply, edit and add-comment; each success callback dismisses it.
     */
    private CommentInputDialog replyDialog;
    /**
     * One-shot flag: the first result after it is set that leaves visible items scrolls to the
     * bottom and clears it.
     */
    private boolean pendingScroll;
    /**
     * Edit flow: runs the edit option and, on completion, writes the new text into every loaded
     * comment whose id matches, then refreshes those rows.
     */
    private CommentInputDialog.OnCommentSubmitListener editCallback = new CommentInputDialog.OnCommentSubmitListener() {
        @Override
        public void onSubmit(String commentId, String replyData, YTServiceOption option, final String newText) {
            // The submit is dropped when no view is attached, since the option needs a context.
            if (view == null)
                return;
            authHelper.performOption(option, view.getContext(), new VideoOptionMenu.NoOpOptionListener() {
                @Override
                public void onCompleted() {
                    replyDialog.dismissDialog();
                    List<CommentsAdapterItem> editedItems = new ArrayList<>();
                    List<Comment> comments = repository.getResult().getComments();
                    if (!CollectionUtils.isNullOrEmpty(comments)) {
                        for (int i = 0; i < comments.size(); ++i) {
                            // Matching is null-safe and does not stop at the first hit, so
                            // duplicate ids are all updated.
                            if (StringUtils.equalsNullSafe(comments.get(i).getCommentId(), commentId)) {
                                comments.get(i).setText(newText);
                                editedItems.add(new CommentsAdapterItem(comments.get(i), false));
                            }
                        }
                    }
                    // Rows are refreshed only after the loop, so the list manager sees comments
                    // that already hold the new text.
                    for (CommentsAdapterItem item : editedItems)
                        adapter.updateItem(item);
                }

                @Override
                public void runOnHost(Runnable runnable) {
                    if (view != null)
                        view.runOnUiThread(runnable);
                }

                @Override
                public MainView getHost() {
                    return getParentView();
                }
            });
        }
    };


    /**
     * Builds its own loader, option runner, list manager and dialog; nothing loads until a view is
     * attached and resume is called.
     */
    public CommentPagePresenter(CommentsArgument argument) {
        this.repository = new CommentPagePresenterImpl(argument);
        this.authHelper = new VideoOptionMenu();
        this.adapter = new CommentsListManagerImpl();
        this.replyDialog = new CommentInputDialog();
    }

    @Override
    public void setPendingScroll(boolean pendingScroll) {
        this.pendingScroll = pendingScroll;
    }


    /**
     * On attach, the list is emptied and rebuilt from the result the repository already holds,
     * with no new request, and only then bound to the view's adapter. On detach, the adapter is
     * unbound but the result is kept for the next attach.
     */
    @Override
    public void setCommentsView(@Nullable CommentsView view) {
        this.view = view;
        if (this.view != null) {
            adapter.clearAll();
            if (repository.getResult() != null)
                onCommentsLoaded(repository.getResult());
            adapter.setAdapter(view.getAdapter());
        } else adapter.detachAdapter();
    }


    /**
     * Detaches the repository and clears the loading indicators; resume starts loading again.
     */
    @Override
    public void pause() {
        cancelRequests();
    }

    /**
     * Starts a page load only if none is running and the repository reports more pages.
     */
    @Override
    public void resume() {
        loadNextPage();
    }

    /**
     * The null check guards the repository field before it is detached.
     */
    private void cancelRequests() {
        if (repository != null)
            repository.detach();
        resetState();
    }


    /**
     * Runs first in each result or error callback and on pause, so the progress view and
     * placeholder rows are gone before new content is shown.
     */
    private void resetState() {
        if (view != null)
            view.hideProgress();
        adapter.clearPlaceholders();
    }


    /**
     * Returns early when there is no view, a load is already running or no pages remain.
     */
    private void loadNextPage() {
        if (view == null || repository.isLoading() || !repository.hasMore())
            return;
        updateFooter();
        repository.load(view.getContext(), this, null);
    }

    /**
     * The loading indicator depends on the list: an empty list gets the full loading view, a
     * non-empty one gets an empty row appended at the end.
     */
    private void updateFooter() {
        if (view != null) {
            if (adapter.getItemCount() == 0)
                view.showLoading();
            else
                adapter.appendEmptyItem();
        }
    }


    /**
     * Type 2 is the replies page for one comment, whose comment is then shown at the top.
     */
    private boolean isRepliesMode() {
        return repository.getArgument().getType() == 2;
    }

    /**
     * Reads the current result, so it must be called only once a result exists, as it is from
     * onCommentsLoaded and after it.
     */
    private boolean hasPostToken() {
        return !StringUtils.isBlankOrInvalid(repository.getResult().getAddCommentReplyData());
    }

    /**
     * True only on a replies page whose thread comment has replies data.
     */
    private boolean hasReplyToken() {
        return repository.getArgument().getType() == 2 &&
                !StringUtils.isBlankOrInvalid(repository.getArgument().getComment().getRepliesData());
    }

    /**
     * Rebuilds the page in a fixed order: reset indicators, then top comment, footer, header, and
     * finally either the new comments or an empty state. Because the header and empty checks read
     * the repository's whole result while the appended rows come from this result, the same method
     * serves both the first page and replays from setCommentsView.
     */
    @Override
    public void onCommentsLoaded(CommentsResult result) {
        if (view == null)
            return;
        resetState();
        if (isRepliesMode())
            adapter.setTopComment(repository.getArgument().getComment());
        else adapter.clearTopComment();
        // On a replies page with replies data, an "add a public reply" row is shown as the footer,
        // built from the thread comment's profile image and reply action.
        if (hasReplyToken()) {
            adapter.setFooterItem(new CommentHeader(
                    repository.getArgument().getComment().getReplyProfileImageUri(),
                    repository.getArgument().getComment().getReplyActionData(),
                    null, view.getContext().getString(R.string.add_a_public_reply)));
        } else
            adapter.clearFooter();
        // The add-comment header, which carries the sort options, appears only when a post token
        // exists and comments are loaded; an empty page shows the add-comment view instead.
        if (hasPostToken() && !CollectionUtils.isNullOrEmpty(repository.getResult().getComments()))
            adapter.setHeader(createAddCommentItem());
        else
            adapter.clearHeader();
        if (CollectionUtils.isNullOrEmpty(result.getComments())) {
            // The empty placeholder appears only when the result reports no comments and no
            // visible rows remain, so an empty later page does not hide earlier rows.
            if (repository.getResult().isNoComments() && adapter.countItems(false) == 0) {
                // A custom message replaces the default title and removes the subtitle. Example:
                // custom message present gives that message and a null subtitle; no message gives
                // the no_comments title with the be_the_first_to_comment subtitle.
                String placeholderText = !StringUtils.isBlankOrInvalid(result.getCustomMessage()) ?
                        result.getCustomMessage() : view.getContext().getString(R.string.no_comments);
                String placeholderSubText = StringUtils.isBlankOrInvalid(result.getCustomMessage()) ?
                        view.getContext().getString(R.string.be_the_first_to_comment) : null;
                view.showError(placeholderText, placeholderSubText, false, -99, false, null, false);
            }
            // With no comments but a post token, the add-comment entry is shown as its own view,
            // since the header was cleared above.
            if (hasPostToken() && CollectionUtils.isNullOrEmpty(repository.getResult().getComments()) && repository.getResult().isNoComments()) {
                view.showAddCommentView(createAddCommentItem());
            }
        } else {
            // New comments are appended. A pending scroll is used only if rows are visible
            // afterwards; otherwise it waits for a later result.
            adapter.addComments(result.getComments());
            int visibleCount = adapter.countItems(false);
            if (visibleCount > 0 && pendingScroll) {
                view.scrollToBottom();
                pendingScroll = false;
            }
        }
        view.hideProgress();
    }

    /**
     * Returns null when no view is attached, because the label needs a context.
     */
    private CommentHeader createAddCommentItem() {
        return view != null ? new CommentHeader(
                repository.getResult().getAddCommentReplyProfileThumbnail(),
                repository.getResult().getAddCommentReplyData(),
                repository.getResult().getSortOptions(),
                view.getContext().getString(R.string.add_a_public_comment)) : null;
    }

    /**
     * Error code 1 shows the no-internet text, icon and retry; code 2 shows an unknown-error text
     * with retry and report. Any other code passes null texts with retry and report off.
     */
    @Override
    public void onError(CommentsError error) {
        if (view == null)
            return;
        resetState();
        String errorText = null;
        String errorSubText = null;
        int imageresId = -99;
        boolean showRetry = false;
        boolean showReport = false;
        switch (error.getCode()) {
            case 1:
                errorText = view.getContext().getString(R.string.no_internet_connection);
                errorSubText = view.getContext().getString(R.string.no_internet_connection_sub);
                imageresId = R.drawable.ic_no_internet;
                showRetry = true;
                break;
            case 2:
                errorText = view.getContext().getString(R.string.unknown_error);
                showRetry = true;
                showReport = true;
                break;
        }
        // Tells the view whether rows are already showing, so it can present the error with the
        // existing list in mind.
        boolean hasComment = getCommentAdapter().getItemCount() != 0;
        view.showError(errorText, errorSubText, hasComment, imageresId, showRetry, null, showReport);
        view.hideProgress();
    }


    @Override
    public CommentsListManager getCommentAdapter() {
        return adapter;
    }

    @Override
    public void runOnView(Runnable runnable) {
        if (view != null)
            view.runOnUiThread(runnable);
    }

    /**
     * Detaches the repository, resets its result and error and empties the list, then starts a
     * first-page load if a view is attached. Without a view the reset still happens and loading
     * waits for resume.
     */
    @Override
    public void reload() {
        repository.detach();
        repository.initResult(true);
        repository.clearError();
        adapter.clearAll();
        if (view == null)
            return;
        updateFooter();
        repository.load(view.getContext(), this, null);
    }

    /**
     * Type 1 reports a media comments error and type 2 a replies error that includes the thread
     * comment; other types report nothing.
     */
    @Override
    public void reportError() {
        if (view == null || view.getContext() == null)
            return;
        switch (repository.getArgument().getType()) {
            case 1:
                new ErrorReporter().reportMediaCommentsError(view.getContext(),
                        repository.getArgument().getMedia());
                break;
            case 2:
                new ErrorReporter().reportCommentRepliesError(view.getContext(),
                        repository.getArgument().getMedia(), repository.getArgument().getComment());
                break;
        }
    }


    /**
     * Unlike loadNextPage, this needs a result with at least one comment, and it always appends a
     * loading row rather than the full loading view.
     */
    @Override
    public void loadMore() {
        if (view == null || repository.getResult() == null || !repository.hasMore() || repository.isLoading() || CollectionUtils.isNullOrEmpty(repository.getResult().getComments()))
            return;
        adapter.appendEmptyItem();
        repository.load(view.getContext(), this, null);
    }

    @Override
    public CommentsResult getCommentsResult() {
        return repository.getResult();
    }


    /**
     * The author endpoint must parse into a channel pair with both parts present before the
     * uploader is opened; any exception on the way is swallowed and nothing happens.
     */
    @Override
    public void openAuthorChannel(int position) {
        try {
            Comment comment = getCommentAt(position);
            if (comment != null && getParentView() != null) {
                String authorEndpoint = comment.getAuthorEndpoint();
                if (!StringUtils.isBlankOrInvalid(authorEndpoint)) {
                    Pair<String, String> channelPair = UrlUtils.parseChannelUrl(authorEndpoint);
                    if (channelPair != null && !StringUtils.isBlankOrInvalid(channelPair.first)
                            && !StringUtils.isBlankOrInvalid(channelPair.second)) {
                        // The parent host is made visible before the uploader is shown on it.
                        getParentView().setVisible(true);
                        getParentView().showUploader(new Uploader(channelPair.first, channelPair.second));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Null when the position has no item or the item holds no comment.
     */
    @Nullable
    private Comment getCommentAt(int position) {
        CommentsAdapterItem item = adapter.getItem(position);
        return item != null ? item.getComment() : null;
    }


    /**
     * Both vote toggles go through setVoteState, which withdraws an active vote or casts a new
     * one.
     */
    @Override
    public void toggleLike(int position) {
        setVoteState(true, position);
    }

    @Override
    public void toggleDislike(int position) {
        setVoteState(false, position);
    }

    /**
     * An account-only reply action sends the user to sign-in. Otherwise the dialog opens with no
     * prefill on a media page, and with the comment author's name plus a trailing space on a
     * replies page.
     */
    @Override
    public void replyTo(final int position) {
        if (view == null || getParentView() == null)
            return;
        Comment comment = getCommentAt(position);
        if (comment == null)
            return;
        if (VideoOptionMenu.isAccountAction(view.getContext(), comment.getReplyActionData())) {
            getParentView().openSignIn();
        } else {
            String username = repository.getArgument().getType() == 1 ? null :
                    (comment.getAuthorName() + " ");
            // ReplyCallback(false) marks this as a reply, so its completion refreshes or opens the
            // replies page rather than treating it as a top-level comment.
            replyDialog.showInputDialog(view.getContext(), username, false, null,
                    comment.getCommentId(), view.getContext().getString(R.string.add_a_public_reply),
                    comment.getReplyActionData(), new ReplyCallback(false));
        }
    }

    /**
     * Opens the chosen comment's replies as a new page built from the same media and that comment.
     */
    @Override
    public void openReplies(int position) {
        if (view == null)
            return;
        Comment comment = getCommentAt(position);
        if (comment != null) {
            CommentsArgument argument = new CommentsArgument(repository.getArgument().getMedia(), comment);
            view.openComments(argument, false);
        }
    }


    /**
     * Needs edit action data on the comment. The dialog is prefilled with the current text and the
     * comment id, which editCallback later uses to find the rows to update.
     */
    @Override
    public void editComment(int position) {
        if (view == null || getParentView() == null)
            return;
        Comment comment = getCommentAt(position);
        if (comment == null || StringUtils.isBlankOrInvalid(comment.getEditActionData()))
            return;
        if (VideoOptionMenu.isAccountAction(view.getContext(), comment.getEditActionData())) {
            getParentView().openSignIn();
        } else {
            replyDialog.showInputDialog(view.getContext(), comment.getText(), true,
                    comment.getCommentId(), null, view.getContext().getString(R.string.edit_comment),
                    comment.getEditActionData(), editCallback);
        }
    }

    /**
     * Delete flow: the delete action data is parsed as JSON into a YTServiceOption, and only
     * options with a toggle or button service option are run. Parse failures are ignored and
     * nothing happens.
     */
    @Override
    public void deleteComment(int position) {
        if (view == null)
            return;
        try {
            final CommentsAdapterItem item = adapter.getItem(position);
            final Comment comment = getCommentAt(position);
            if (comment != null) {
                String actionData = comment.getDeleteActionData();
                YTServiceOption ytServiceOption = null;
                try {
                    if (!StringUtils.isBlankOrInvalid(actionData)) {
                        ytServiceOption = new YTServiceOption(new JSONObject(actionData));
                        if (ytServiceOption.getToggleButtonServiceOption() == null &&
                                ytServiceOption.getButtonServiceOption() == null)
                            ytServiceOption = null;
                    }
                } catch (Exception ignored) {
                }
                // On completion the row is removed from the list and the comment from the
                // repository, before the page-leaving rules below are checked.
                if (ytServiceOption != null) {
                    authHelper.performOption(ytServiceOption, view.getContext(), new VideoOptionMenu.NoOpOptionListener() {
                        @Override
                        public void onCompleted() {
                            if (item == null)
                                return;
                            adapter.removeItem(item);
                            repository.removeComment(item.getComment());
                            if (repository.getArgument().getType() == 2 &&
                                    repository.getArgument().getComment().equals(item.getComment())) {
                                // The opened thread's own comment was deleted
                                CommentPagePresenterImpl.removedCommentId = item.getComment().getCommentId();
                                // The deleted id is stored in a static field on the loader class
                                // before the page is popped, so it can still be read after this
                                // page is gone.
                                view.popBackStack();
                            } else if (repository.getArgument().getType() == 2 &&
                                    adapter.countItems(false) == 0) {
                                // When the last reply is deleted, the thread comment is marked as
                                // having no replies and a zero count before the page is left.
                                repository.getArgument().getComment().setRepliesData(null);
                                repository.getArgument().getComment().setRepliesCount(0L);
                                view.popBackStack();
                            }
                            // On a media page that has just become empty, reload fetches fresh
                            // state so the empty placeholder can appear.
                            if (repository.getArgument().getType() == 1 &&
                                    adapter.countItems(false) == 0)
                                reload();
                        }

                        @Override
                        public void runOnHost(Runnable runnable) {
                            if (view != null)
                                view.runOnUiThread(runnable);
                        }

                        @Override
                        public MainView getHost() {
                            return getParentView();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure in the delete flow is printed and logged to Crashlytics instead of being
            // thrown to the caller.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * These three delegate the header at the given position to addComment, openSignIn and
     * showSortOptions.
     */
    @Override
    public void addCommentAt(int position) {
        CommentsAdapterItem item = adapter.getItem(position);
        addComment(item.getHeader());
    }

    @Override
    public void openSignInAt(int position) {
        CommentsAdapterItem item = adapter.getItem(position);
        openSignIn(item.getHeader());
    }

    @Override
    public void showSortOptionsAt(int position) {
        CommentsAdapterItem item = adapter.getItem(position);
        showSortOptions(item.getHeader());
    }

    /**
     * The header's title serves as the action data, both for the sign-in check and for the dialog.
     * A replies page passes the thread comment's id, and the callback counts as top-level only on
     * a media page.
     */
    @Override
    public void addComment(CommentHeader item) {
        if (view != null && getParentView() != null && item != null) {
            if (VideoOptionMenu.isAccountAction(view.getContext(), item.getTitle())) {
                getParentView().openSignIn();
            } else {
                replyDialog.showInputDialog(view.getContext(), null, true,
                        repository.getArgument().getType() == 2 ?
                                repository.getArgument().getComment().getCommentId()
                                : null,
                        "unknown", item.getText(), item.getTitle(),
                        new ReplyCallback(repository.getArgument().getType() == 1));
            }
        }
    }


    /**
     * The header argument is ignored; sign-in opens only when a host exists.
     */
    @Override
    public void openSignIn(CommentHeader item) {
        if (getParentView() != null)
            getParentView().openSignIn();
    }

    /**
     * The preselected index is the first option marked selected, or 0 when none is. Example:
     * options A, B (selected), C gives index 1.
     */
    @Override
    public void showSortOptions(CommentHeader item) {
        if (view == null)
            return;
        // Reads the sort options from the current result, so a result must already be loaded.
        final List<SortOption> items = repository.getResult().getSortOptions();
        int selectedIndex = 0;
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).isSelected()) {
                selectedIndex = i;
                break;
            }
        }
        DialogConfig<SortOption> dialogConfig = new DialogConfig<>();
        new DialogConfigBuilder<>(dialogConfig, view.getContext(), items,
                selectedIndex, new SingleSelectListener<SortOption>() {
                    @Override
                    public String labelOf(SortOption object) {
                        return object.getLabel();
                    }

                    // Choosing an option clears the error, resets the result, detaches the
                    // repository and empties the list, then loads the first page with the option's
                    // data as the sort argument.
                    @Override
                    public void onItemSelected(SortOption object, int index) {
                        if (view != null) {
                            repository.clearError();
                            repository.initResult(false);
                            repository.detach();
                            adapter.clearAll();
                            if (view == null)
                                return;
                            updateFooter();
                            repository.load(view.getContext(), CommentPagePresenter.this, object.getData());
                        }
                    }
                });
        new ChoiceDialog<SortOption>().show(dialogConfig);
    }

    /**
     * The vote is parsed and run the same way as a delete, and the local like and dislike flags
     * change only after the action completes.
     */
    private void setVoteState(final boolean isLike, final int position) {
        if (view == null)
            return;
        try {
            final CommentsAdapterItem item = adapter.getItem(position);
            Comment _target = item == null ? null : item.getComment();
            final Comment target = _target;
            if (target != null) {
                // Example: a comment already liked with like pressed sends the indifferent action,
                // and completion sets liked to false. A disliked comment with like pressed sends
                // the like action, and completion sets liked to true and disliked to false.
                final boolean current = isLike ? target.isLiked() : target.isDisliked();
                // An active vote is withdrawn, otherwise the requested vote is cast
                String actionData = current ?
                        target.getIndifferentActionData() :
                        (isLike ? target.getLikeActionData() : target.getDislikeActionData());
                YTServiceOption ytServiceOption = null;
                try {
                    if (!StringUtils.isBlankOrInvalid(actionData)) {
                        ytServiceOption = new YTServiceOption(new JSONObject(actionData));
                        if (ytServiceOption.getToggleButtonServiceOption() == null &&
                                ytServiceOption.getButtonServiceOption() == null)
                            ytServiceOption = null;
                    }
                } catch (Exception ignored) {
                }
                if (ytServiceOption != null) {
                    authHelper.performOption(ytServiceOption, view.getContext(), new VideoOptionMenu.NoOpOptionListener() {
                        @Override
                        public void onCompleted() {
                            if (target != null) {
                                if (isLike) {
                                    target.setLiked(!current);
                                    // Like and dislike exclude each other: setting one clears the
                                    // other, while withdrawing a vote leaves the other flag as it
                                    // was.
                                    if (target.isLiked())
                                        target.setDisliked(false);
                                } else {
                                    target.setDisliked(!current);
                                    if (target.isDisliked())
                                        target.setLiked(false);
                                }
                                // The row and the repository copy are both updated, so a later
                                // view replay shows the new vote.
                                adapter.updateItem(item);
                                repository.updateComment(target);
                            }
                        }

                        @Override
                        public void runOnHost(Runnable runnable) {
                            if (view != null)
                                view.runOnUiThread(runnable);
                        }

                        @Override
                        public MainView getHost() {
                            return getParentView();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Looks the comment up by id among the loaded rows and opens its replies page only if it has
     * replies data. It returns false otherwise, or when no view is attached, so the caller can
     * reload instead.
     */
    private boolean openCommentById(String id, boolean reply) {
        if (view == null)
            return false;
        Comment data = adapter.findComment(id);
        boolean shouldRefresh = false;
        if (data != null && !StringUtils.isBlankOrInvalid(data.getRepliesData()))
            shouldRefresh = true;
        if (shouldRefresh) {
            CommentsArgument argument = new CommentsArgument(repository.getArgument().getMedia(), data);
            view.openComments(argument, reply);
            return true;
        } else return false;
    }

    /**
     * Success handler for new comments and replies; isTopLevel is true only for a new comment on a
     * media page.
     */
    private class ReplyCallback implements CommentInputDialog.OnCommentSubmitListener {
        private boolean isTopLevel;

        public ReplyCallback(boolean isTopLevel) {
            this.isTopLevel = isTopLevel;
        }

        @Override
        public void onSubmit(final String commentId, final String parentId, YTServiceOption option, final String text) {
            if (view == null)
                return;
            authHelper.performOption(option, view.getContext(), new VideoOptionMenu.NoOpOptionListener() {
                @Override
                public void onCompleted() {
                    if (view == null) return;
                    replyDialog.dismissDialog();
                    // The current page reloads for a new top-level comment, or for a reply to this
                    // thread's own comment. Otherwise the parent's replies page is opened, and the
                    // page reloads only if that fails.
                    if (isTopLevel || (repository.getArgument().getType() == 2 &&
                            (StringUtils.equalsNullSafe(repository.getArgument().getComment().getCommentId(), parentId)))) {
                        // This calls the presenter's own setPendingScroll, which arms the one-shot
                        // scroll applied when the reloaded replies arrive.
                        if (!isTopLevel && repository.getArgument().getType() == 2)
                            setPendingScroll(true);
                        reload();
                    } else if (!openCommentById(parentId, true)) {
                        // Same one-shot scroll arming as above, for the fallback reload.
                        if (!isTopLevel && repository.getArgument().getType() == 2)
                            setPendingScroll(true);
                        reload();
                    }
                }

                @Override
                public void runOnHost(Runnable runnable) {
                    if (view != null)
                        view.runOnUiThread(runnable);
                }

                @Override
                public MainView getHost() {
                    return getParentView();
                }
            });
        }
    }

    /**
     * Casts the view's context to MainView. It is null while no view is
     * attached.
     */
    private MainView getParentView() {
        return view != null ? ((MainView) view.getContext()) : null;
    }


    /**
     * Popping happens only while a view is attached; otherwise the call does nothing.
     */
    @Override
    public void goBack() {
        if (view != null)
            view.popBackStack();
    }

    /**
     * Exposes the repository's argument, which tells this page's type and its media and comment.
     */
    @Override
    public CommentsArgument getCommentsArgument() {
        return repository.getArgument();
    }
}
