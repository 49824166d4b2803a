/*
 * Binds a MediaList to a RecyclerView row and forwards clicks to a ListClickListener with the
 * row's adapter position. The constructor looks up the child views, sets the thumbnail placeholder
 * and tints the icons for the theme. bind then fills the title, creator, item count, verified
 * badge, thumbnail and type icon for each item. None of the looked-up views is null-checked, so
 * the layout must contain every id used here.
 */
package com.welrabex.videoderbeta.fragments.home.feed.viewholders;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ui.animation.ScrimPostprocessor;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.AppUtils.StringUtils;

/**
 * One instance serves as the click listener for both the whole row and the more-options button,
 * and onClick tells the two apart by the view it receives.
 */
public class MediaListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private SimpleDraweeView thumbnailView;
    private TextView titleView, subTitleView;
    private ImageView moreOptionsView, verifiedLogoView, typeIconView;
    private TextView videosCountView;
    private ListClickListener clickListener;
    private Drawable dividerDrawable;
    /**
     * Created once per holder and attached to every thumbnail request this holder makes, so all
     * thumbnails get the same scrim width and color.
     */
    private ScrimPostprocessor scrimDrawable;

    public MediaListViewHolder(View itemView, final ThemeSettings themeSettings, ListClickListener listClickListener) {
        super(itemView);
        // The placeholder color is resolved from the current theme attribute once, when the holder
        // is created, rather than on every bind.
        dividerDrawable = new ColorDrawable(ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation3));
        // The scrim width comes from a dimension resource in pixels, and the flag tells the
        // postprocessor whether the context lays out right to left.
        scrimDrawable = new ScrimPostprocessor(itemView.getResources().getDimensionPixelOffset(R.dimen.media_list_small_scrim_width),
                0x77000000, VideoderUtils.isRtlLayout(itemView.getContext()));

        clickListener = listClickListener;
        thumbnailView = (SimpleDraweeView) itemView.findViewById(R.id.thumbnail);
        titleView = (TextView) itemView.findViewById(R.id.title);
        subTitleView = (TextView) itemView.findViewById(R.id.sub_title);
        moreOptionsView = (ImageView) itemView.findViewById(R.id.more_options);
        verifiedLogoView = (ImageView) itemView.findViewById(R.id.verified_logo);
        videosCountView = (TextView) itemView.findViewById(R.id.videos_count);
        typeIconView = (ImageView) itemView.findViewById(R.id.type_icon);

        itemView.setOnClickListener(this);
        moreOptionsView.setOnClickListener(this);
        // Installed once here; bind relies on it still being in the hierarchy when it clears the
        // controller for an item with no thumbnail.
        thumbnailView.getHierarchy().setPlaceholderImage(dividerDrawable);
        applyTheme(themeSettings);
    }

    private void applyTheme(ThemeSettings themeSettings) {
        // The two greys for the more-options and verified icons depend on the dark flag, while the
        // type icon is always tinted white whatever the theme.
        TintHelper.setTint(moreOptionsView, themeSettings.isDark ? 0xffd5d5d5 : 0xff555555);
        TintHelper.setTint(verifiedLogoView, themeSettings.isDark ? 0xff696969 : 0xffbbbbbb);
        TintHelper.setTint(typeIconView, 0xffffffff);
    }

    /**
     * If the thumbnail URL is blank or invalid, the controller is cleared and the placeholder is
     * shown.
     */
    public void bind(MediaList media) {
        titleView.setText(media.getTitle());
        subTitleView.setText(media.getCreatorName());
        // The count is formatted with zero as the second argument; when the model flags the count
        // as a lower bound, a plus sign is appended to the formatted text.
        String videosCount = VideoderUtils.formatCompactNumber(media.getMediaCount(), 0);
        if (media.isMediaCountIsPlus())
            videosCount += "+";
        videosCountView.setText(videosCount);
        // Visibility is set on every bind, in both directions, because a recycled row may still
        // show the badge from its previous item.
        verifiedLogoView.setVisibility(media.isCreatorVerified() ? View.VISIBLE : View.GONE);
        DraweeController controller;
        // A new builder is taken on each bind so that no request or postprocessor settings carry
        // over from the item previously shown in this row.
        PipelineDraweeControllerBuilder draweeBuilder = Fresco.newDraweeControllerBuilder();
        if(!StringUtils.isBlankOrInvalid(media.getThumbnailMediumResUrl())) {
            // The URL is parsed into a Uri and the request runs through the shared scrim
            // postprocessor before it is drawn.
            controller = draweeBuilder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(media.getThumbnailMediumResUrl())).setPostprocessor(scrimDrawable).build()).build();
            thumbnailView.setController(controller);
        } else {
            thumbnailView.setController(null);
            thumbnailView.getHierarchy().reset();
        }
        // Mixes get the radio icon and every other list gets the playlist icon.
        typeIconView.setImageResource(media.isYoutubeMix() ? R.drawable.ic_radio : R.drawable.ic_playlist);
    }

    @Override
    public void onClick(View v) {
        if(v == itemView) {
            // getAdapterPosition returns a negative value while the holder has no valid adapter
            // position, and in that case the click is dropped instead of being reported.
            if(clickListener != null &&  getAdapterPosition() >= 0)
                clickListener.onMediaListClick(getAdapterPosition());
        } else if(v.getId() == R.id.more_options) {
            if(clickListener != null  && getAdapterPosition() >= 0)
                clickListener.onMediaListOptionsClick(getAdapterPosition(), v);
        }
    }

    /**
     * Implemented by the owner of the list; it receives the adapter position, plus the clicked
     * view for the options button so a menu can be anchored to it.
     */
    public interface ListClickListener {
        void onMediaListClick(int pos);
        void onMediaListOptionsClick(int pos, View anchor);
    }
}
