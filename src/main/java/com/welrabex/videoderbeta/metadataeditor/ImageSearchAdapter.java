/*
 * Shows image search results in a RecyclerView as a single kind of item, each a SimpleDraweeView
 * loaded from the result's url over a placeholder coloured from the theme. Tapping an image passes
 * its ImageSearchImage to the ImageSelectListener given at construction. The list is kept by
 * reference, so a caller who changes it must notify the adapter.
 */
package com.welrabex.videoderbeta.metadataeditor;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.util.ATHUtil;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.image_search.model.ImageSearchImage;

import java.util.List;

public class ImageSearchAdapter extends RecyclerView.Adapter {
    private final Context context;
    private ImageSelectListener listener;
    private List<ImageSearchImage> items;

    public ImageSearchAdapter(List<ImageSearchImage> items, Context context, ImageSelectListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType returns 1 for every position, so only this case is ever asked for.
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(context).inflate(R.layout.item_image_search,
                        parent, false);

                return new ImageViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                ((ImageViewHolder) holder).bind(items.get(position));
                break;
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public interface ImageSelectListener {
        void onImageSelected(ImageSearchImage image);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageSearchImage item;
        private SimpleDraweeView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.image_view);
            // The placeholder colour is resolved from the item's theme once per holder, not on
            // every bind.
            imageView.getHierarchy().setPlaceholderImage(new ColorDrawable(ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation2)));
        }

        void bind(ImageSearchImage item) {
            // Kept so the click listener reports whichever item is bound now, even after the
            // holder has been recycled for another position.
            this.item = item;
            String url = item.getUrl();
            // A blank or invalid url clears the image, so the view shows the placeholder.
            if (!AppUtils.StringUtils.isBlankOrInvalid(url)) {
                imageView.setImageURI(url);
            } else {
                imageView.setImageURI((String) null);
            }

            // A new listener is set on every bind and replaces the one from the previous bind.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onImageSelected(ImageViewHolder.this.item);
                }
            });
        }
    }
}
