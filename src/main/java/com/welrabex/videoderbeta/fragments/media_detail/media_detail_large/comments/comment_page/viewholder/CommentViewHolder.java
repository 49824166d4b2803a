/*
 * Shows one comment or reply in a RecyclerView row and forwards taps on it to a
 * CommentViewPresenter. The constructor looks up the views, registers itself on eight of them and
 * computes the icon and accent colours once. bind then fills the texts and sets each control's
 * visibility from the comment's action data, and updateVoteButtons colours the vote icons from the
 * stored colours. onClick maps the tapped view's id to a presenter call that carries the holder's
 * adapter position.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.viewholder;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils.StringUtils;
import minelio.norderia.com.internal.api.yt_api.impl.comment.model.Comment;

public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private SimpleDraweeView authorImageView;
    private TextView authorNameView;
    private TextView timeView;
    private TextView textView;
    private TextView replyView;
    private TextView voteCountView;
    private ImageView likeButton;
    private ImageView dislikeButton;
    private ImageView editButton;
    private ImageView deleteButton;
    private TextView viewRepliesView;
    private ImageView repliesIconView;
    /**
     * Set in applyTheme and reused on every bind as the tint for vote icons the user has not
     * chosen; it also tints the replies, edit and delete icons.
     */
    private int iconColor;
    private int accentColor;
    private CommentViewPresenter presenter;
    public CommentViewHolder(View itemView, ThemeSettings themeSettings, CommentViewPresenter
            presenter) {
        super(itemView);

        this.authorImageView = (SimpleDraweeView) itemView.findViewById(R.id.image);
        this.authorNameView = (TextView) itemView.findViewById(R.id.author_name);
        this.timeView = (TextView) itemView.findViewById(R.id.time);
        this.textView = (TextView) itemView.findViewById(R.id.text);
        this.replyView = (TextView) itemView.findViewById(R.id.reply);
        this.voteCountView = (TextView) itemView.findViewById(R.id.vote_count);
        this.likeButton = (ImageView) itemView.findViewById(R.id.like_button);
        this.dislikeButton = (ImageView) itemView.findViewById(R.id.dislike_button);
        this.editButton = (ImageView) itemView.findViewById(R.id.edit_button);
        this.deleteButton = (ImageView) itemView.findViewById(R.id.delete_button);
        this.viewRepliesView = (TextView) itemView.findViewById(R.id.view_replies);
        this.repliesIconView = (ImageView) itemView.findViewById(R.id.icon);


        // The replies icon and the text, time and vote count views get no listener, so taps on
        // them do nothing here.
        authorNameView.setOnClickListener(this);
        authorImageView.setOnClickListener(this);
        replyView.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        dislikeButton.setOnClickListener(this);
        viewRepliesView.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        this.presenter = presenter;

        applyTheme(themeSettings);
    }

    private void applyTheme(ThemeSettings themeSettings) {
        // Light themes use a fixed dark grey. In the dark branch the flag passed to
        // getSecondaryTextColor is always false.
        iconColor = !themeSettings.isDark ? 0xFF434343 :
                MaterialValueHelper.getSecondaryTextColor(itemView.getContext(), !themeSettings.isDark);
        accentColor = themeSettings.accentColor;

        TintHelper.setTint(repliesIconView, iconColor);
        TintHelper.setTint(deleteButton, iconColor);
        TintHelper.setTint(editButton, iconColor);

        final int color = ATHUtil.resolveColor(itemView.getContext(),
                R.attr.dividerBackgroundElevation0);
        authorImageView.getHierarchy().setPlaceholderImage(new ColorDrawable(color));
    }


    public void bind(Comment comment, boolean isChild) {
        textView.setText(comment.getText());
        authorImageView.setImageURI(comment.getAuthorThumbnail());
        authorNameView.setText(comment.getAuthorName());
        timeView.setText(comment.getPublishedTimeText());
        voteCountView.setText(String.valueOf(comment.getLikeCount()));
        // The singular string is chosen for counts of 0 and 1, and the plural for 2 and up. The
        // count is also the format argument, so 5 replies fill the plural string with 5.
        viewRepliesView.setText(itemView.getContext().getString(comment.getRepliesCount() <= 1 ? R.string
                .view_replies_singular : R.string.view_replies_plural, comment.getRepliesCount()));

        // Every visibility is set in both branches because RecyclerView reuses holders. A view
        // hidden for a reply must be shown again when the same holder later binds a top-level
        // comment.
        if (isChild) {
            replyView.setVisibility(View.GONE);
            viewRepliesView.setVisibility(View.GONE);
            repliesIconView.setVisibility(View.GONE);
        } else {
            // Reply shows only when StringUtils.isBlankOrInvalid returns false for the reply
            // action data.
            replyView.setVisibility(StringUtils.isBlankOrInvalid(comment.getReplyActionData()) ? View.GONE : View.VISIBLE);
            // View replies needs both usable replies data and a non-zero count; a count of 0 hides
            // it even when data is present.
            viewRepliesView.setVisibility(StringUtils.isBlankOrInvalid(comment.getRepliesData()) || comment.getRepliesCount() == 0 ? View.GONE : View.VISIBLE);
            // Copies the state set on the line above, so this line must stay after it.
            repliesIconView.setVisibility(viewRepliesView.getVisibility());
        }

        // Like and dislike show only when the like, dislike and indifferent action data all pass
        // the check; one blank value hides both buttons.
        likeButton.setVisibility(StringUtils.isBlankOrInvalid(comment.getLikeActionData()) ||
                StringUtils.isBlankOrInvalid(comment.getDislikeActionData()) || StringUtils.isBlankOrInvalid(comment
                .getIndifferentActionData()) ? View.GONE : View.VISIBLE);

        // Reads the visibility set in the previous statement, so the two buttons always match.
        dislikeButton.setVisibility(likeButton.getVisibility());

        editButton.setVisibility(StringUtils.isBlankOrInvalid(comment.getEditActionData()) ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(StringUtils.isBlankOrInvalid(comment.getDeleteActionData()) ? View.GONE : View.VISIBLE);

        // Linkify.ALL covers web URLs, email addresses, phone numbers and map addresses in the
        // comment text.
        VideoderUtils.setLinkifyWithMovement(textView, Linkify.ALL);
        // Both icons are re-tinted on each bind, so a recycled holder does not keep the previous
        // comment's vote colours.
        updateVoteButtons(comment);
    }

    private void updateVoteButtons(Comment comment) {
        TintHelper.setTint(likeButton, comment.isLiked() ? accentColor : iconColor);
        TintHelper.setTint(dislikeButton, comment.isDisliked() ? accentColor : iconColor);
    }

    @Override
    public void onClick(View v) {
        int adapterPosition = getAdapterPosition();
        // Unlike AddCommentViewHolder there is no override flag: a null presenter or a position
        // below 0 drops the click.
        if (presenter != null && adapterPosition >= 0)
            switch (v.getId()) {
                case R.id.reply: {
                    presenter.onReplyClicked(adapterPosition);
                    break;
                }
                case R.id.like_button: {
                    presenter.onLikeClicked(adapterPosition);
                    break;
                }

                case R.id.dislike_button: {
                    presenter.onDislikeClicked(adapterPosition);
                    break;
                }
                case R.id.view_replies: {
                    presenter.onViewRepliesClicked(adapterPosition);
                    break;
                }

                case R.id.author_name:
                case R.id.image: {
                    presenter.onItemClicked(adapterPosition);
                    break;
                }

                case R.id.delete_button: {
                    presenter.onDeleteClicked(adapterPosition);
                    break;
                }

                case R.id.edit_button: {
                    presenter.onEditClicked(adapterPosition);
                    break;
                }
            }
    }


    /**
     * Each callback gets the adapter position of the row, which is zero or greater because onClick
     * checks it before calling.
     */
    public interface CommentViewPresenter {
        void onItemClicked(int pos);

        void onLikeClicked(int pos);

        void onDislikeClicked(int pos);

        void onReplyClicked(int pos);

        void onViewRepliesClicked(int pos);

        void onDeleteClicked(int pos);

        void onEditClicked(int pos);
    }
}
