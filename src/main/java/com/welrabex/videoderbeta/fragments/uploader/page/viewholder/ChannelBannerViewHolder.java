/*
 * Binds the channel banner row: banner image, avatar, subscribe button, a follower line and a
 * themed share icon, all filled from UploaderPageArgs. The constructor finds the views, sets one
 * shared placeholder colour and tints the share icon. bind sets the images, then configures the
 * subscribe button before the follower line, whose visibility depends on the button's. Share taps
 * are forwarded to BannerShareListener.
 */
package com.welrabex.videoderbeta.fragments.uploader.page.viewholder;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.uploader.page.model.UploaderPageArgs;
import com.welrabex.videoderbeta.ui.customviews.subscribe.YTSubscribeButton;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils;

import java.text.NumberFormat;

public class ChannelBannerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private SimpleDraweeView bannerImage;
    private SimpleDraweeView thumbnail;
    private TextView subscribersCount;

    private BannerShareListener shareListener;

    private YTSubscribeButton subscribeButton;
    private NumberFormat numberFormat;

    public ChannelBannerViewHolder(View itemView, ThemeSettings colors, BannerShareListener shareListener) {
        super(itemView);
        this.shareListener = shareListener;

        numberFormat = NumberFormat.getInstance();
        bannerImage = (SimpleDraweeView) itemView.findViewById(R.id.banner_image);
        thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.thumbnail);
        subscribersCount = (TextView) itemView.findViewById(R.id.subscribers_count);
        subscribeButton = (YTSubscribeButton) itemView.findViewById(R.id.subscribe_button);

        itemView.findViewById(R.id.share).setOnClickListener(this);

        // One drawable instance serves as the placeholder for both images.
        ColorDrawable colorDrawable = new ColorDrawable(ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation2));
        thumbnail.getHierarchy().setPlaceholderImage(colorDrawable);
        bannerImage.getHierarchy().setPlaceholderImage(colorDrawable);

        applyTheme(colors);
    }

    private void applyTheme(ThemeSettings colors) {
        // A light elevated surface gets the dark grey tint and a dark one the near-white tint.
        boolean elevatedItemDark = ColorUtil.isColorLight(ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation2));
        int color = elevatedItemDark ? 0xFF515151 : 0xFFFBFBFB;

        TintHelper.setTint((ImageView) itemView.findViewById(R.id.share), color);
    }

    public void bind(UploaderPageArgs pageArgs) {
        // The banner URL comes from getKey and the avatar URL from getSubtitle.
        bannerImage.setImageURI(pageArgs.getKey());
        thumbnail.setImageURI(pageArgs.getSubtitle());

        // getThumbnailUrl is passed as the preformatted follower string here and used the same way
        // below.
        subscribeButton.setSubscription(pageArgs.isSubscribed(), pageArgs.getSubscriberCount(), pageArgs.getThumbnailUrl(), pageArgs.getSubscribeArgument());
        // Depends on setSubscription having run. The line is hidden when the button is visible, or
        // when the count is 0 and the string is blank.
        subscribersCount.setVisibility(subscribeButton.getVisibility() == View.VISIBLE || (pageArgs.getSubscriberCount() == 0 && AppUtils.StringUtils.isBlankOrInvalid(pageArgs.getThumbnailUrl())) ? View.GONE : View.VISIBLE);

        // With a blank string, a count of 2500 gives "2,500 " plus the subscribers resource text
        // under a US locale.
        subscribersCount.setText(AppUtils.StringUtils.isBlankOrInvalid(pageArgs.getThumbnailUrl()) ?
                numberFormat.format(pageArgs.getSubscriberCount()) + " " + itemView.getContext().getString(R.string.subscribers) : pageArgs.getThumbnailUrl());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // A share tap with no listener is ignored.
        if (id == R.id.share) {
            if (shareListener != null) shareListener.onShareClick(v);
        }
    }

    public interface BannerShareListener {
        void onShareClick(View v);
    }
}
