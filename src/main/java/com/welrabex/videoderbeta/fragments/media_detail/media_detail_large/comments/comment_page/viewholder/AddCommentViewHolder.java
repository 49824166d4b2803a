/*
 * Binds one add-comment row in a RecyclerView: a text view, an image and a button, framed by a
 * rounded, outlined background. The constructor looks up the views, registers itself as click
 * listener on the row, image and button, and themes them once. bind then fills the row from a
 * CommentHeader each time it is shown. Clicks are turned into the holder's adapter position and
 * sent to an AddCommentPresenter, split by which view was tapped.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.viewholder;

import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.model.CommentHeader;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.AppUtils.StringUtils;

public class AddCommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private boolean clickEnabled;
    private TextView inputView;
    private SimpleDraweeView imageView;
    private ImageView buttonView;
    private AddCommentPresenter presenter;
    private ThemeSettings themeSettings;

    public AddCommentViewHolder(ThemeSettings themeSettings, View itemView, AddCommentPresenter presenter) {
        super(itemView);
        this.themeSettings = themeSettings;
        this.inputView = (TextView) itemView.findViewById(R.id.input);
        this.imageView = (SimpleDraweeView) itemView.findViewById(R.id.image);
        this.buttonView = (ImageView) itemView.findViewById(R.id.button);

        itemView.setOnClickListener(this);
        buttonView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        this.presenter = presenter;

        applyTheme();
    }

    private void applyTheme() {
        // One resolved colour serves as both the image placeholder and the colour of the button's
        // rounded style.
        final int color = ATHUtil.resolveColor(itemView.getContext(),
                R.attr.dividerBackgroundElevation1);
        imageView.getHierarchy().setPlaceholderImage(new ColorDrawable(color));
        VideoderUtils.applyRoundedButtonStyle(buttonView, AppUtils.dpToPx(15), color, true);

        VideoderUtils.setBackgroundCompat(itemView, createBackgroundDrawable());

        // Light themes get a fixed dark grey. In the dark branch isDark is true, so the flag
        // passed to getSecondaryTextColor is always false.
        TintHelper.setTint(buttonView, !themeSettings.isDark ? 0xFF434343 :
                MaterialValueHelper.getSecondaryTextColor(itemView.getContext(), !themeSettings.isDark));
    }

    // Rounded, outlined background that switches to the contrast colours while pressed.
    private Drawable createBackgroundDrawable() {
        // The normal fill comes from colorBackgroundElevation1 and the pressed fill from a
        // darkened colorBackgroundElevation0. The stroke uses colorBackgroundElevationMinus2,
        // darkened again for the pressed state.
        final int elevation0Color = ATHUtil.resolveColor(itemView.getContext(),
                R.attr.colorBackgroundElevation1);
        final int elevation0ContrastColor = ColorUtil.darkenColor(ATHUtil.resolveColor(itemView.getContext(),
                R.attr.colorBackgroundElevation0));
        final int strokeColor = ATHUtil.resolveColor(itemView.getContext(),
                R.attr.colorBackgroundElevationMinus2);
        final int pressedContrastColor = ColorUtil.darkenColor(ATHUtil.resolveColor(itemView.getContext(),
                R.attr.colorBackgroundElevationMinus2));

        final int radius = AppUtils.dpToPx(24);
        // Eight radii, an x and y pair for each corner, give all four corners the same 24dp curve;
        // this one shape is shared by every ShapeDrawable below.
        final float radii[] = {radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape rr = new RoundRectShape(radii, null, null);


        // Kept as an int, so the half-width insets below use integer division: a 3px stroke gives
        // a 1px inset, and a 1px stroke gives 0.
        final int strokeWidth = AppUtils.dpToPx(1);

        final ShapeDrawable elevation0Drawable = new ShapeDrawable(rr);
        elevation0Drawable.getPaint().setColor(elevation0Color);
        elevation0Drawable.getPaint().setStyle(Paint.Style.FILL);
        elevation0Drawable.getPaint().setDither(true);
        elevation0Drawable.getPaint().setAntiAlias(true);

        final ShapeDrawable strokeDrawable = new ShapeDrawable(rr);
        strokeDrawable.getPaint().setColor(strokeColor);
        strokeDrawable.getPaint().setStrokeWidth(strokeWidth);
        strokeDrawable.getPaint().setStyle(Paint.Style.STROKE);
        strokeDrawable.getPaint().setDither(true);
        strokeDrawable.getPaint().setAntiAlias(true);

        final Drawable normalDrawable;
        // Fill is layer 0 and stroke is layer 1, so the outline draws over the fill. Layer 1 is
        // then inset by half the stroke width, because a stroke is drawn centred on the shape's
        // edge and would otherwise be half clipped at the bounds.
        normalDrawable = new LayerDrawable(new Drawable[]{elevation0Drawable, strokeDrawable});
        ((LayerDrawable) normalDrawable).setLayerInset(1,
                strokeWidth / 2, strokeWidth / 2, strokeWidth / 2, strokeWidth / 2);

        final ShapeDrawable pressedElevation0Drawable = new ShapeDrawable(rr);
        pressedElevation0Drawable.getPaint().setColor(elevation0ContrastColor);
        pressedElevation0Drawable.getPaint().setStyle(Paint.Style.FILL);
        pressedElevation0Drawable.getPaint().setDither(true);
        pressedElevation0Drawable.getPaint().setAntiAlias(true);

        final ShapeDrawable pressedStrokeDrawable = new ShapeDrawable(rr);
        pressedStrokeDrawable.getPaint().setColor(pressedContrastColor);
        pressedStrokeDrawable.getPaint().setStrokeWidth(strokeWidth);
        pressedStrokeDrawable.getPaint().setStyle(Paint.Style.STROKE);
        pressedStrokeDrawable.getPaint().setDither(true);
        pressedStrokeDrawable.getPaint().setAntiAlias(true);

        final Drawable pressedDrawable = new LayerDrawable(new Drawable[]{
                pressedElevation0Drawable,
                pressedStrokeDrawable
        });

        ((LayerDrawable) pressedDrawable).setLayerInset(1,
                strokeWidth / 2, strokeWidth / 2, strokeWidth / 2, strokeWidth / 2);

        final StateListDrawable drawable = new StateListDrawable();
        // The outgoing state's drawable fades out over 100 ms on each state change.
        drawable.setExitFadeDuration(100);
        // StateListDrawable picks the first entry whose state set matches. The empty set matches
        // every state, so it must be added last, or the pressed entry would never be picked.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[]{}, normalDrawable);
        return drawable;
    }

    public void bind(CommentHeader commentHeader) {
        imageView.setImageURI(commentHeader.getImageUrl());
        inputView.setText(commentHeader.getText());
        // The button is hidden when VideoderUtils.isNullOrEmpty reports the sort option list as
        // null or empty, and shown otherwise.
        buttonView.setVisibility(VideoderUtils.isNullOrEmpty(commentHeader.getSortOptions()) ?
                View.GONE : View.VISIBLE);
        // The image is hidden when StringUtils.isNumeric accepts the imageUrl string, and shown
        // for any other value.
        imageView.setVisibility(StringUtils.isNumeric(commentHeader.getImageUrl()) ?
                View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Returns RecyclerView.NO_POSITION, which is -1, when the holder has no current adapter
        // position.
        int adapterPosition = getAdapterPosition();
        // Clicks pass only with a presenter, and then when the position is valid or when explicitly enabled.
        if (presenter == null || adapterPosition < 0) {
            if (presenter == null || !clickEnabled)
                return;
        }

        // The row itself is matched by reference before the id switch. Ids other than button and
        // image fall through the switch and do nothing. Example: with clickEnabled true and no
        // position, tapping the button calls onButtonClicked(-1).
        if(v.equals(itemView)){
            presenter.onItemClicked(adapterPosition);
        } else {
            switch (v.getId()) {
                case R.id.button: {
                    presenter.onButtonClicked(adapterPosition);
                    break;
                }
                case R.id.image: {
                    presenter.onImageClicked(adapterPosition);
                    break;
                }
            }
        }

    }

    /**
     * Only matters when there is a presenter but no valid position. It lets such clicks through to
     * the dispatch below, with the position as it is.
     */
    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }


    /**
     * Receives the adapter position of the tapped row. The position is -1 only when
     * setClickEnabled(true) let a click through without a position.
     */
    public interface AddCommentPresenter {
        void onItemClicked(int pos);

        void onImageClicked(int pos);

        void onButtonClicked(int pos);
    }
}
