/*
 * Builds the comments page screen around a RecyclerView in the given root view. The constructor
 * wires up a CommentPageAdapter fed by the presenter's comment adapter, an item decoration, an
 * endless scroll listener and the back button, then applies theme colors. Row, footer, retry,
 * report and back clicks are forwarded to the presenter, mostly by adapter position. The presenter
 * calls back through the CommentsView methods to show loading, errors or a standalone add-comment
 * view. Context comes from the host's activity and navigation goes through the host's parent
 * fragment cast to CommentsFragment, so most calls need a host set.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.CommentsFragment;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.model.CommentHeader;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.presenter.CommentPageView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.view.adapter.CommentItemDecoration;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.view.adapter.CommentPageAdapter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.viewholder.AddCommentViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.viewholder.CommentViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.ui.animation.EndlessScrollListener;
import com.welrabex.videoderbeta.ui.animation.ErrorViewHolder;
import com.welrabex.videoderbeta.ui.customviews.ScrollToTopView;
import com.welrabex.videoderbeta.utils.ThemeSettings;

import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsArgument;

public class CommentsViewImpl implements View.OnClickListener, CommentsView, ScrollToTopView.ScrollToTopCallback {
    /**
     * Source of both context and navigation target; when null, getContext returns null and the
     * navigation methods do nothing.
     */
    private    CommentsView.HostProvider host;
    private ErrorViewHolder stateView;
    private CommentPageView presenter;
    private ThemeSettings theme;
    private View rootView;
    private ViewGroup container;
    private RecyclerView recyclerView;
    private CommentItemDecoration decoration;
    /**
     * Also returned by getAdapter, and its item count decides showAddCommentView and
     * scrollToBottom.
     */
    private CommentPageAdapter adapter;
    private ScrollToTopView scrollToTopView;
    private LinearLayoutManager layoutManager;
    private TextView backButton;
    /**
     * Bound to the main looper so runOnUiThread can post from any thread.
     */
    private Handler mainHandler;

    /**
     * Passes each row's adapter position unchanged to the matching presenter action.
     */
    private CommentViewHolder.CommentViewPresenter commentActionListener = new CommentViewHolder.CommentViewPresenter(){

        @Override
        public void onItemClicked(int position) {
            presenter.openAuthorChannel(position);
        }

        @Override
        public void onLikeClicked(int position) {
            presenter.toggleLike(position);
        }

        @Override
        public void onDislikeClicked(int position) {
            presenter.toggleDislike(position);
        }

        @Override
        public void onReplyClicked(int position) {
            presenter.replyTo(position);
        }

        @Override
        public void onViewRepliesClicked(int position) {
            presenter.openReplies(position);
        }

        @Override
        public void onDeleteClicked(int position) {
            presenter.deleteComment(position);
        }

        @Override
        public void onEditClicked(int position) {
            presenter.editComment(position);
        }
    };

    /**
     * Serves add-comment rows inside the list through the position-based presenter calls, unlike
     * the header-based callbacks built in showAddCommentView.
     */
    private AddCommentViewHolder.AddCommentPresenter footerActionListener = new AddCommentViewHolder.AddCommentPresenter() {
        @Override
        public void onItemClicked(int position) {
            presenter.addCommentAt(position);
        }

        @Override
        public void onImageClicked(int position) {
            presenter.openSignInAt(position);
        }

        @Override
        public void onButtonClicked(int position) {
            presenter.showSortOptionsAt(position);
        }
    };

    /**
     * Handed to the error view only when showError asks for a retry button; the report listener
     * below is handled the same way.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.reload();
        }
    };

    private View.OnClickListener reportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.reportError();
        }
    };

    public CommentsViewImpl(View rootView,
                            CommentPageView presenter,
                            CommentsView.HostProvider host){

        this.rootView = rootView;
        this.presenter = presenter;
        // host must be stored before getContext is first called below, because getContext reads it
        // and ThemeSettings is built from that context.
        this.host = host;

        mainHandler = new Handler(Looper.getMainLooper());

        this.theme = new ThemeSettings(getContext());
        this.stateView = new ErrorViewHolder(rootView);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        this.backButton = (TextView) rootView.findViewById(R.id.back_button);
        this.scrollToTopView = (ScrollToTopView) rootView.findViewById(R.id.scroll_to_top_view);
        this.layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        this.container = (ViewGroup) rootView.findViewById(R.id.house);
        this.adapter = new CommentPageAdapter(
                presenter.getCommentAdapter(),layoutManager,theme, commentActionListener,footerActionListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(createScrollListener());
        // The decoration is set up by whether the argument type is 1; only type 2 shows the back
        // button below.
        this.decoration = new CommentItemDecoration(
                getContext(), presenter.getCommentsArgument().getType() == 1);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        backButton.setOnClickListener(this);
        scrollToTopView.setCallback(this);

        if (presenter.getCommentsArgument().getType() == 2){
            backButton.setVisibility(View.VISIBLE);
        }
        else  backButton.setVisibility(View.GONE);

        applyTheme();
    }


    private void applyTheme() {

        // Dark themes tint the overscroll glow with the accent color, others with the primary
        // color.
        EdgeGlowUtil.setEdgeGlowColor(recyclerView, theme.isDark? theme.accentColor: theme.primaryColor);
        TintHelper.setTint((ImageView) rootView.findViewById(R.id.back_icon), theme.accentColor);
        backButton.setTextColor(theme.accentColor);

    }

    private RecyclerView.OnScrollListener createScrollListener(){
        return new EndlessScrollListener() {

            @Override
            public LinearLayoutManager getLayoutManager() {
                return layoutManager;
            }

            @Override
            public RecyclerView.Adapter getAdapter() {
                return adapter;
            }

            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Calling super keeps EndlessScrollListener's own scroll handling; the
                // scroll-to-top view is then refreshed on every scroll event.
                super.onScrolled(recyclerView, dx, dy);
                scrollToTopView.refresh();
            }
        };
    }

    @Override
    public void showAddCommentView(CommentHeader header) {
        // Only when the list is empty is the add-comment row drawn as a standalone view in the
        // container, outside the RecyclerView; otherwise the call does nothing.
        if (adapter.getItemCount() == 0) {
            clearContainer();
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_media_add_comment, container, false);

            {
                // Use the same insets the list decoration gives to header items
                Rect rect = new Rect();
                decoration.setInsets(rect, 1);
                // Margins are copied only when inflating against the container produced
                // margin-aware layout params.
                if (rootView.getLayoutParams() != null
                        && rootView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
                    p.bottomMargin = rect.bottom;
                    p.topMargin = rect.top;
                    p.leftMargin = rect.left;
                    p.rightMargin = rect.right;
                }
            }

            // These callbacks ignore the position argument and act on the captured header, since
            // this view is not an adapter row.
            AddCommentViewHolder holder = new AddCommentViewHolder(theme, rootView, new AddCommentViewHolder.AddCommentPresenter() {
                @Override
                public void onItemClicked(int from) {
                    presenter.addComment(header);
                }

                @Override
                public void onImageClicked(int from) {
                    presenter.openSignIn(header);
                }

                @Override
                public void onButtonClicked(int from) {
                    presenter.showSortOptions(header);
                }
            });

            holder.setClickEnabled(true);
            holder.bind(header);
            container.addView(holder.itemView);
        }
    }

    private void clearContainer() {
        container.removeAllViews();
    }

    @Override
    public FeedAdapter getAdapter(){
        return this.adapter;
    }

    @Override
    public void hideProgress() {
        stateView.hideProgress();
    }

    @Override
    public void showLoading() {
        stateView.showLoading();
        // Loading and error states both empty the container, which removes any standalone
        // add-comment view.
        clearContainer();
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        // Runs synchronously when already on the main thread and is otherwise queued onto it, so
        // from a background thread the runnable may not have run when this returns.
        if (Looper.getMainLooper() == Looper.myLooper()){
            runnable.run();
        }
        else  mainHandler.post(runnable);
    }

    @Override
    public Context getContext() {
        return host != null ? host.getHostActivity() : null;
    }

    @Override
    public void showError(String title, String description, boolean asToast, int iconRes, boolean showRetryButton, String retryButtonText, boolean showReportButton) {
        stateView.showState(asToast, title, description,
                iconRes, showRetryButton? retryClickListener : null, showReportButton? reportClickListener : null);
        // A null retry text falls back to the retry string resource, which reads the context and
        // so needs a host.
        stateView.setRetryText(retryButtonText == null? getContext().getString(R.string.retry) : retryButtonText);
        clearContainer();
    }

    @Override
    public void openParentComments() {

        if (host != null){
            // Only for argument type 1: the parent fragment, which must be a CommentsFragment,
            // gets the current result's comment id and text through onReply. Other types do
            // nothing.
            if (presenter.getCommentsArgument().getType() == 1){

                CommentsFragment commentsFragment = (CommentsFragment) host.getParentFragment();
                commentsFragment.onReply(
                        presenter.getCommentsResult().getCommentId(),presenter.getCommentsResult().getText());
            }
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.back_button){
            presenter.goBack();
        }

    }

    @Override
    public void openComments(CommentsArgument argument, boolean replaceMode) {

        if (host != null){

            CommentsFragment commentsFragment =
                    (CommentsFragment) host.getParentFragment();
            // replaceMode is forwarded unchanged; the parent fragment must be a CommentsFragment.
            commentsFragment.openComments(argument,replaceMode);
        }

    }

    @Override
    public void popBackStack() {
        if (host != null){

            FragmentManager fragmentManager = host.getParentFragment().getChildFragmentManager();

            // The immediate pop runs synchronously on the parent's child fragment manager instead
            // of being scheduled.
            fragmentManager.popBackStackImmediate();

        }

    }

    @Override
    public void onScrollToTop() {
        // Jumps to row 0, then stops any scroll still in progress.
        layoutManager.scrollToPosition(0);
        recyclerView.stopScroll();
    }

    @Nullable @Override
    public LinearLayoutManager getLayoutManager(int orientation) {
        // The orientation argument is ignored and the list's own layout manager is returned.
        return layoutManager;
    }

    @Override
    public void scrollToBottom() {

        try {
            // An empty list gives position -1; any exception from the scroll is caught and
            // ignored.
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);

        }catch (Exception ignored){}
    }

    @Override
    public void setHost(HostProvider host){
        this.host = host;
    }
}
