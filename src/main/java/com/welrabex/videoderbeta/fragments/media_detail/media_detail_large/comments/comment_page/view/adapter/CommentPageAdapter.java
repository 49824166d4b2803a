/*
 * Supplies the comment list's rows from a CommentsListManager and answers scrolling and visibility
 * queries through the LinearLayoutManager it is given. Each item's type, read from the data
 * source, picks the layout and holder in onCreateViewHolder and the bind call in onBindViewHolder.
 * CommentItemDecoration keys its insets and lines on the same type numbers. The FeedAdapter
 * methods ask the layout manager directly, so they describe whatever list that manager is attached
 * to.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.view.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ui.adapter.ItemViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.model.CommentsAdapterItem;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.presenter2.CommentsListManager;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.viewholder.AddCommentViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.viewholder.CommentViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.utils.ThemeSettings;

public class CommentPageAdapter extends RecyclerView.Adapter implements FeedAdapter {

    /**
     * Count and types are read from here on every call, so changes to its contents need the usual
     * RecyclerView notify calls.
     */
    private CommentsListManager dataSource;

    /**
     * Handed to both comment and add-comment holders.
     */
    private ThemeSettings actionListener;
    private CommentViewHolder.CommentViewPresenter commentPresenter;
    private AddCommentViewHolder.AddCommentPresenter addCommentPresenter;

    /**
     * Used only by the FeedAdapter methods below.
     */
    private LinearLayoutManager layoutManager;

    public CommentPageAdapter(CommentsListManager dataSource, LinearLayoutManager layoutManager,
                              ThemeSettings actionListener,
                              CommentViewHolder.CommentViewPresenter commentPresenter,
                              AddCommentViewHolder.AddCommentPresenter addCommentPresenter) {
        this.dataSource = dataSource;
        this.actionListener = actionListener;
        this.commentPresenter = commentPresenter;
        this.addCommentPresenter = addCommentPresenter;
        this.layoutManager = layoutManager;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1, 2: add-comment rows; 3, 4: comment rows; 5: loading-more row
        switch (viewType) {
            // Types 1 and 2 build the same holder and bind the same way here; only
            // CommentItemDecoration treats them differently.
            case 1:
                return new AddCommentViewHolder(actionListener,
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_media_add_comment, parent, false),
                        addCommentPresenter);
            case 2:
                return new AddCommentViewHolder(actionListener,
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_media_add_comment, parent, false),
                        addCommentPresenter);
            // Types 3 and 4 share a layout; they differ only in the flag passed at bind time.
            case 3:
                return new CommentViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_media_comment, parent, false), actionListener,
                        commentPresenter);
            case 4:
                return new CommentViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_media_comment, parent, false), actionListener,
                        commentPresenter);
            // The loading-more row has no data to bind.
            case 5:
                return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_loading_more, parent, false));
        }
        // Only types 1 to 5 get a holder; any other type returns null.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is fetched before the type is checked; for a type 5 row it goes unused.
        CommentsAdapterItem item = dataSource.getItem(position);

        // The type comes from the same source used at creation, so each cast matches the holder
        // built for that type.
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                ((AddCommentViewHolder) holder).bind(item.getHeader());
                break;
            case 2:
                ((AddCommentViewHolder) holder).bind(item.getHeader());
                break;
            case 3:
                ((CommentViewHolder) holder)
                        .bind(item.getComment(), false);
                break;
            case 4:
                ((CommentViewHolder) holder)
                        .bind(item.getComment(), true);
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        return dataSource.getItem(position).getType();
    }

    @Override
    public int getItemCount() {
        return dataSource.getItemCount();
    }

    @Override
    public void scrollToPosition(int position) {
        layoutManager.scrollToPosition(position);
    }

    /**
     * Counts through the layout manager, which reports its attached adapter's count and returns 0
     * when it has none, unlike getItemCount, which asks the data source.
     */
    @Override
    public int getItemCount2() {
        return layoutManager.getItemCount();
    }

    @Override
    public int getVisibleItemCount() {
        // Counts attached child views, which can include partly visible rows.
        return layoutManager.getChildCount();
    }

    @Override
    public int getFirstVisiblePosition() {
        // Gives -1 (NO_POSITION) when no row is visible.
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public View getViewAt(int pos) {
        // Returns null when that position is not laid out.
        return layoutManager.findViewByPosition(pos);
    }

}
