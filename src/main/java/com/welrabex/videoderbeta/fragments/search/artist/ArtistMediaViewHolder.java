/*
 * Binds one album-style entry in a horizontal artist list: a title and a thumbnail that Fresco
 * loads, over a placeholder colour taken from the theme. The whole row is the click target. A
 * click becomes an adapter position and goes to the MediaClickListener that the adapter supplies.
 */
package com.welrabex.videoderbeta.fragments.search.artist;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.kabouzeid.appthemehelper.util.ATHUtil;

import minelio.norderia.com.internal.AppUtils.StringUtils;
import minelio.norderia.com.internal.model.MediaList;

public class ArtistMediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView title;
    private MediaClickListener listener;
    private SimpleDraweeView image;
    private Drawable placeholder;

    public ArtistMediaViewHolder(View view, MediaClickListener listener) {
        super(view);

        // The placeholder colour is resolved once from the current theme attribute and reused for
        // every bind of this holder.
        placeholder = new ColorDrawable(ATHUtil.resolveColor(view.getContext(), R.attr.dividerBackgroundElevation3));

        this.title = (TextView) view.findViewById(R.id.title);
        this.image = (SimpleDraweeView) view.findViewById(R.id.image);
        this.image.getHierarchy().setPlaceholderImage(placeholder);
        this.listener = listener;

        this.itemView.setOnClickListener(this);

    }

    /**
     * Runs on every bind and rebind, so both branches overwrite the previous item's image state;
     * otherwise a recycled holder would keep the last thumbnail.
     */
    public void bind(MediaList media) {

        title.setText(media.getTitle());

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();

        // A blank or invalid thumbnail URL clears the controller so the placeholder shows.
        if(!StringUtils.isBlankOrInvalid(media.getThumbnailMediumResUrl())) {

            controllerBuilder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(media.getThumbnailMediumResUrl()))
                    .build());

            image.setController(controllerBuilder.build());

        } else {
            // Resetting the hierarchy after dropping the controller brings the placeholder back in
            // place of any image left from an earlier bind.
            image.setController(null);
            image.getHierarchy().reset();
        }

    }

    @Override
    public void onClick(View view) {

        // getAdapterPosition returns -1 (NO_POSITION) while the item is being removed or layout is
        // pending, so such clicks are dropped instead of being reported as an index.
        if(view.equals(itemView) && listener != null && getAdapterPosition() >= 0) {
            listener.onMediaClick(getAdapterPosition());
        }

    }

    public interface MediaClickListener {
        void onMediaClick(int position);
    }

}
