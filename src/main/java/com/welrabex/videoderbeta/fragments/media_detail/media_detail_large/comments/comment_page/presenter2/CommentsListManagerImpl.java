/*
 * Keeps the comment rows in one ArrayList and sends each list change to the optional FeedAdapter
 * as a fine-grained notify call, made right after the change so adapter positions track list
 * indices. Header, top comment and footer are placed by position: header and top comment at index
 * 0, the footer just after the first top comment. Their setters replace a row of the same kind in
 * place when it sits where expected. Otherwise they remove every row of that kind and insert a new
 * one. With no adapter attached, changes apply silently until setAdapter triggers a full refresh.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.presenter2;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.model.CommentHeader;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.model.CommentsAdapterItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import minelio.norderia.com.internal.api.yt_api.impl.comment.model.Comment;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * Item types used below: 1 header, 2 footer, 3 comment, 4 top comment, 5 placeholder.
 */
public class CommentsListManagerImpl implements CommentsListManager{
    /**
     * Single source of truth for the rows; its indices are the positions reported to the adapter.
     */
    private List<CommentsAdapterItem> items = new ArrayList<>();

    /**
     * Null while detached; each mutator checks it before notifying.
     */
    @Nullable private FeedAdapter adapter;

    @Override
    public int getItemCount() {
        return items == null? 0  : items.size();
    }

    @Override
    public CommentsAdapterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public void appendEmptyItem(){
        // Existing type-5 rows are removed, each with its own removal notice, before the new
        // TypedText-backed row is appended at the end.
        clearPlaceholders();
        items.add(new CommentsAdapterItem(new TypedText()));
        if (this.adapter != null){
            adapter.notifyItemInserted(items.size() - 1);
        }
    }

    @Override
    public void clearPlaceholders() {
        removeItemsOfType(5);
    }

    /**
     * Removes every row of the given type in one forward pass, stepping the index back after each
     * removal so the row that slid into slot i is checked too; e.g. types [5,5,3] with type 5
     * removes index 0 twice, sends notifyItemRemoved(0) twice and leaves [3].
     */
    public void removeItemsOfType(int type){
        for (int i = 0; i < items.size(); i++){
            if (items.get(i).getType() == type){
                items.remove(i);
                if (adapter != null) adapter.notifyItemRemoved(i);
                i--;
            }
        }
    }

    @Override
    public void setAdapter(@Nullable FeedAdapter adapter){
        // Attaching forces a full rebind, which also resyncs the adapter with changes made while
        // it was detached.
        this.adapter = adapter;
        if (this.adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addComments(List<Comment> comments){
        for (int i = 0; i < comments.size(); i++){
            // Each comment is appended as a non-top row and announced at its new last index, one
            // insert notice per comment; an empty list changes nothing.
            items.add(new CommentsAdapterItem(comments.get(i), false));
            if (adapter != null) adapter.notifyItemInserted(items.size() - 1);
        }
    }

    @Override
    public void clearAll(){
        items.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void detachAdapter(){
        // Only drops the reference: rows stay, and later changes go unannounced until setAdapter
        // is called again.
        adapter = null;
    }

    @Override
    public int countItems(boolean topComments){
        int count = 0;
        for (int i = 0; i < items.size(); i++){
             // true counts type-4 rows, false counts type-3 rows; header, footer and placeholder
             // rows are never counted.
             if (items.get(i).getType() == (topComments ? 4 : 3))
                count++;
        }
        return count;
    }

    @Override
    public void clearFooter() {
        removeItemsOfType(2);
    }

    @Override
    public void clearHeader() {
        removeItemsOfType(1);
    }

    @Override
    public void clearTopComment() {
        removeItemsOfType(4);
    }

    @Override
    public void setFooterItem(CommentHeader item) {

        // Right after the top comment, or at the start if there is none
        int footerPos = 0;

        // Only the first type-4 row matters; e.g. rows [4,3,3] give footerPos 1, while rows [3,3]
        // keep 0.
        for (int i = 0; i < items.size(); i++){
            if (items.get(i).getType() == 4){
                footerPos = i + 1;
                break;
            }
        }

        //Update the footer at that position
        if (footerPos < items.size()
                && items.get(footerPos).getType() == 2) {
            // A footer already at footerPos is replaced in place with a change notice; this branch
            // leaves any other rows untouched.
            items.set(footerPos, new CommentsAdapterItem(item, false));
            if (adapter != null) adapter.notifyItemChanged(footerPos);
            return;
        }

        //get rid of previous footers before inserting
        clearFooter();

        // After clearFooter this is the only type-2 row in the list.
        items.add(footerPos, new CommentsAdapterItem(item, false));
        if (adapter != null) adapter.notifyItemInserted(footerPos);
    }

    @Override
    public void setHeader(CommentHeader item) {
        //Special handling for first item
        if (items.size() > 0 && items.get(0).getType() == 1) {
            // The header is replaced in place only when it is row 0. A header anywhere else is
            // removed by clearHeader and a new one inserted at 0, e.g. [4,1,3] becomes [1,4,3].
            items.set(0, new CommentsAdapterItem(item, true));
            if (adapter != null) adapter.notifyItemChanged(0);
            return;
        }

        //get rid of previous headers before inserting
        clearHeader();
        items.add(0, new CommentsAdapterItem(item, true));
        if (adapter != null) adapter.notifyItemInserted(0);
    }

    @Override
    public void setTopComment(Comment comment) {

        // Same scheme as setHeader for type 4: in-place change at row 0, else remove all top
        // comments and insert at 0, which pushes a header at 0 down to row 1.
        if (items.size() > 0 && items.get(0).getType() == 4) {
            items.set(0, new CommentsAdapterItem(comment,true));
            if (adapter != null) adapter.notifyItemChanged(0);
            return;
        }

        clearTopComment();
        items.add(0, new CommentsAdapterItem(comment,true));
        if (adapter != null) adapter.notifyItemInserted(0);
    }

    @Override
    public void updateItem(CommentsAdapterItem item) {
        for (int i = 0; i < items.size(); i++){
            // Matches by CommentsAdapterItem.equals and replaces every matching row, sending one
            // change notice each.
            if (items.get(i).equals(item)) {
                items.set(i,item);
                if (adapter != null) adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void removeItem(CommentsAdapterItem item) {
        for (int i = 0; i < items.size(); i++){
            // As in removeItemsOfType, the index steps back after each removal so adjacent matches
            // are not skipped.
            if (items.get(i).equals(item)) {
                items.remove(i);
                if (adapter != null) adapter.notifyItemRemoved(i);
                i--;
            }
        }
    }

    @Override
    public Comment findComment(String id) {
        for (int i = 0; i < items.size(); i++){
            // Rows without a comment are skipped; the first row whose comment id matches is
            // returned, or null when none does.
            if (items.get(i).getComment() != null && StringUtils.equalsNullSafe(items.get(i).getComment().getCommentId(), id))
            return items.get(i).getComment();
        }
        return null;
    }
}
