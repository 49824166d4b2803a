/*
 * Shows up to three related artists in fixed slots A, B and C, each made of an image and a
 * caption. bind fills the slots from the first three list entries and hides any slot without an
 * entry. onClick maps a tap on either view of a slot to that slot's index, 0, 1 or 2, and reports
 * it to MixItemClickListener.
 */
package com.welrabex.videoderbeta.fragments.search.artist;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.util.ATHUtil;

import minelio.norderia.com.internal.api.yt_api.impl.search.model.RelatedArtist;

import java.util.List;

public class MixViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private SimpleDraweeView imageA;
    private SimpleDraweeView imageB;
    private SimpleDraweeView imageC;
    private TextView titleA;
    private TextView titleB;
    private TextView titleC;
    private MixItemClickListener listener;

    public MixViewHolder(View itemView, MixItemClickListener listener) {
        super(itemView);

        this.listener = listener;
        // The image placeholders use the elevation-1 divider colour, resolved from the theme once
        // at construction.
        ColorDrawable placeholder = new ColorDrawable(ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation1));
        this.imageA = (SimpleDraweeView) itemView.findViewById(R.id.image_a);
        this.imageB = (SimpleDraweeView) itemView.findViewById(R.id.image_b);
        this.imageC = (SimpleDraweeView) itemView.findViewById(R.id.image_c);
        this.imageA.getHierarchy().setPlaceholderImage(placeholder);
        this.imageB.getHierarchy().setPlaceholderImage(placeholder);
        this.imageC.getHierarchy().setPlaceholderImage(placeholder);
        this.titleA = (TextView) itemView.findViewById(R.id.title_a);
        this.titleB = (TextView) itemView.findViewById(R.id.title_b);
        this.titleC = (TextView) itemView.findViewById(R.id.title_c);

        // Both the image and the caption of each slot report clicks, so the whole slot responds.
        this.imageA.setOnClickListener(this);
        this.imageB.setOnClickListener(this);
        this.imageC.setOnClickListener(this);
        this.titleA.setOnClickListener(this);
        this.titleB.setOnClickListener(this);
        this.titleC.setOnClickListener(this);

    }

    /**
     * Entries past the third are ignored. With a two-item list, A and B are filled and C is
     * hidden; an empty list hides all six views. A null entry is treated the same as a missing
     * one.
     */
    public void bind(List<RelatedArtist> items) {

        RelatedArtist relatedArtistA = null;
        RelatedArtist relatedArtistB = null;
        RelatedArtist relatedArtistC = null;

        if(items.size() >= 1) {
            relatedArtistA = items.get(0);
        }

        if(items.size() >= 2) {
            relatedArtistB = items.get(1);
        }

        if(items.size() >= 3) {
            relatedArtistC = items.get(2);
        }

        // Visibility is set in both branches, so a recycled holder that earlier showed three
        // artists hides the slots it no longer needs.
        if(relatedArtistA == null) {
            imageA.setVisibility(View.GONE);
            titleA.setVisibility(View.GONE);
        } else {
            titleA.setVisibility(View.VISIBLE);
            imageA.setVisibility(View.VISIBLE);
            titleA.setText(relatedArtistA.getText());
            bindImage(imageA, relatedArtistA.getImageLink());
        }

        if(relatedArtistB == null) {
            imageB.setVisibility(View.GONE);
            titleB.setVisibility(View.GONE);
        } else {
            titleB.setVisibility(View.VISIBLE);
            imageB.setVisibility(View.VISIBLE);
            titleB.setText(relatedArtistB.getText());
            bindImage(imageB, relatedArtistB.getImageLink());
        }

        if(relatedArtistC == null) {
            imageC.setVisibility(View.GONE);
            titleC.setVisibility(View.GONE);
        } else {
            titleC.setVisibility(View.VISIBLE);
            imageC.setVisibility(View.VISIBLE);
            titleC.setText(relatedArtistC.getText());
            bindImage(imageC, relatedArtistC.getImageLink());
        }

    }

    /**
     * Passes the link string straight to Fresco, with no blank check.
     */
    private void bindImage(SimpleDraweeView image, String link) {

        image.setImageURI(link);

    }

    @Override
    public void onClick(View view) {

        // Each slot's index equals its index in the list given to bind, so the listener can look
        // up the same item.
        switch (view.getId()) {

            case R.id.image_a:
            case R.id.title_a:
                if(listener != null) {
                    listener.onItemClick(0);
                }
                break;
            case R.id.image_b:
            case R.id.title_b:
                if(listener != null) {
                    listener.onItemClick(1);
                }
                break;
            case R.id.image_c:
            case R.id.title_c:
                if(listener != null) {
                    listener.onItemClick(2);
                }
                break;

        }

    }

    public interface MixItemClickListener {

        void onItemClick(int position);

    }

}
