/*
 * Binds an Uploader to a RecyclerView row and forwards clicks on the row or the more-options
 * button to an UploaderClickListener with the adapter position. bind fills the image, title and
 * upload count. It then shows either a subscribe button set up from the uploader's subscribe data
 * or, when there is no such data, a plain subscriber count.
 */
package com.welrabex.videoderbeta.fragments.home.feed.viewholders;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ui.customviews.subscribe.YTSubscribeButton;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.api.yt_api.impl.subscribe.model.SubscribeArgument;
import minelio.norderia.com.internal.model.Uploader;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import java.text.NumberFormat;

public class UploaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private TextView titleView, videosCountView, subscribersCountView;
    private YTSubscribeButton subscribeButton;
    private ImageView moreOptionsView;
    private SimpleDraweeView imageView;
    private UploaderClickListener clickListener;
    /**
     * Uses the default locale's grouping, so a count of 1234 is formatted as 1,234 under a US
     * locale.
     */
    private NumberFormat numberFormat;

    public UploaderViewHolder(View itemView, final ThemeSettings themeSettings, UploaderClickListener uploaderClickListener) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title);
        videosCountView = (TextView) itemView.findViewById(R.id.videos_count);
        subscribersCountView = (TextView) itemView.findViewById(R.id.subscribers_count);
        subscribeButton = (YTSubscribeButton) itemView.findViewById(R.id.subscribe_button);
        moreOptionsView = (ImageView) itemView.findViewById(R.id.more_options);
        imageView = (SimpleDraweeView) itemView.findViewById(R.id.image);
        // The placeholder color is resolved from the theme once; it shows in the image view until
        // the uploader image loads.
        imageView.getHierarchy().setPlaceholderImage(new ColorDrawable(ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation3)));
        numberFormat = NumberFormat.getInstance();
        clickListener = uploaderClickListener;
        itemView.setOnClickListener(this);
        moreOptionsView.setOnClickListener(this);
        applyTheme(themeSettings);
    }

    private void applyTheme(ThemeSettings themeSettings) {
        TintHelper.setTint(moreOptionsView, themeSettings.isDark ? 0xffd5d5d5 : 0xff555555);
    }

    public void bind(Uploader uploader) {
        // The image is loaded straight from the URL string, with no postprocessor or listener.
        imageView.setImageURI(uploader.getThumbnailMediumResUrl());
        titleView.setText(uploader.getTitle());

        String videosText = null;
        // A ready-made count string wins. Otherwise a positive count gets the singular word when
        // it is at most 1, so 1 gives "1 video" and 5 gives "5 videos". A blank string with a
        // count of 0 leaves the text null and hides the view.
        if(!StringUtils.isBlankOrInvalid(uploader.getMediaUploadsCountString())) {
            videosText = uploader.getMediaUploadsCountString();
        } else if(uploader.getMediaUploadsCount() > 0) {
            videosText = numberFormat.format(uploader.getMediaUploadsCount())
                    + " " + itemView.getContext().getResources().getString(uploader.getMediaUploadsCount() <= 1 ? R.string.video : R.string.videos);
        }
        videosCountView.setText(videosText);
        videosCountView.setVisibility(StringUtils.isBlankOrInvalid(videosText) ?
                View.GONE : View.VISIBLE);

        String subscribersText = null;
        if(!StringUtils.isBlankOrInvalid(uploader.getFollowersCountString())) {
            subscribersText = uploader.getFollowersCountString();
        } else {
            // Unlike the upload count, this text is built even for a count of 0, so such an
            // uploader shows the number 0 followed by the subscribers word.
            subscribersText = numberFormat.format(uploader.getFollowersCount()) + " " + itemView.getContext().getString(R.string.subscribers);
        }
        subscribersCountView.setText(subscribersText);
        // With subscribe data present, the button takes over from the count text; it receives both
        // the numeric count and the count string.
        if(!StringUtils.isBlankOrInvalid(uploader.getSubscribeData())) {
            subscribeButton.setVisibility(View.VISIBLE);
            SubscribeArgument subscribeArgument = new SubscribeArgument();
            subscribeArgument.setChannelName(uploader.getTitle());
            subscribeArgument.setChannelUrl(uploader.getWebPageUrl());
            subscribeArgument.setData(uploader.getSubscribeData());
            // The argument carries the opposite of the current followed state, alongside the
            // channel name, URL and data.
            subscribeArgument.setSubscribe(!uploader.isFollowed());

            subscribeButton.setSubscription(uploader.isFollowed(), uploader.getFollowersCount(), uploader.getFollowersCountString(), subscribeArgument);
            subscribersCountView.setVisibility(View.GONE);
        } else {
            subscribeButton.setVisibility(View.GONE);
            subscribersCountView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.equals(itemView)) {
            // getAdapterPosition is negative while the holder has no valid position, and such
            // clicks are dropped.
            if(clickListener != null && getAdapterPosition() >= 0)
                clickListener.onUploaderClick(getAdapterPosition());
        } else if(v.getId() == R.id.more_options) {
            if(clickListener != null && getAdapterPosition() >= 0)
                clickListener.onUploaderOptionsClick(getAdapterPosition(), v);
        }
    }

    /**
     * The options callback also receives the clicked view so that a menu can be anchored to it.
     */
    public interface UploaderClickListener {
        void onUploaderClick(int pos);
        void onUploaderOptionsClick(int pos, View anchor);
    }
}
