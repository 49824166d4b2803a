/*
 * Renders one drawer row: title and subtitle, either a remote thumbnail or a resource icon over a
 * shared background, an optional more icon, and a repeating spark animation for checked items.
 * bind runs on each reuse of the holder, so it resets every view's visibility and cancels any
 * animation left over from the previous item. Taps on the row reach an ItemClickListener as the
 * adapter position.
 */
package com.welrabex.videoderbeta.fragments.navdrawer.view.list;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.navdrawer.model.DrawerItem;
import com.welrabex.videoderbeta.ui.customviews.sparkbutton.SparkButton;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.util.TintHelper;
import minelio.norderia.com.internal.AppUtils;

import java.lang.ref.WeakReference;

public class DrawerItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  private SimpleDraweeView thumbImage;
  private ImageView icon;
  private ImageView iconBackground;
  private TextView titleView;
  private TextView subTitleView;
  private ImageView moreIcon;
  private SparkButton sparkButton;
  private ItemClickListener itemClickListener;
  /**
   * The weak reference lets the button be collected while a post is still pending, and the loop
   * ends once that happens.
   */
  private static class SparkAnimator implements Runnable {
    private boolean cancelled = false;
    private WeakReference<SparkButton> buttonRef;

    public SparkAnimator(SparkButton sparkButton) {
      this.buttonRef = new WeakReference<SparkButton>(sparkButton);
    }

    public void cancel () {
      cancelled = true;
    }

    // replays the animation every 1.5 s until cancelled
    @Override
    public void run() {
      // The flag is checked before each play, so a cancel takes effect at the next pending run.
      if(!cancelled) {
        SparkButton button = buttonRef.get();
        if(button != null) {
          button.playAnimation();
          button.postDelayed(this, 1500L);
        }
      }
    }
  };
  private SparkAnimator sparkAnimator;

  public DrawerItemViewHolder(View itemView, ThemeSettings themeSettings, ItemClickListener itemClickListener) {
    super(itemView);
    this.itemClickListener = itemClickListener;
    thumbImage = (SimpleDraweeView) itemView.findViewById(R.id.image);
    // The placeholder color follows the theme's darkness and shows while a thumbnail loads.
    thumbImage.getHierarchy().setPlaceholderImage(new ColorDrawable(themeSettings.isDark ? 0xff373737 : 0xffefefef));
    icon = (ImageView) itemView.findViewById(R.id.icon);
    iconBackground = (ImageView) itemView.findViewById(R.id.icon_bg);
    titleView = (TextView) itemView.findViewById(R.id.title);
    subTitleView = (TextView) itemView.findViewById(R.id.sub_title);
    moreIcon = (ImageView) itemView.findViewById(R.id.more);
    sparkButton = (SparkButton) itemView.findViewById(R.id.spark);
    itemView.setOnClickListener(this);
    applyTheme(themeSettings);
  }

  private void applyTheme(ThemeSettings themeSettings) {
    TintHelper.setTint(iconBackground, themeSettings.isDark ? 0xff262626 : 0xffefefef);
    TintHelper.setTint(icon, themeSettings.isDark ? 0xffffffff : 0xff000000);
    TintHelper.setTint(moreIcon, themeSettings.isDark ? 0xffe9e9e9 : 0xff474747);
  }

  public void bind(final DrawerItem drawerItem) {
    setTextOrHide(titleView, drawerItem.getTitle());
    setTextOrHide(subTitleView, drawerItem.getSubTitle());
    // A usable image URL wins over the icon resource. Without one, an icon resource of -99 means
    // no icon is shown.
    if(!AppUtils.StringUtils.isBlankOrInvalid(drawerItem.getImageUrl())) {
      thumbImage.setVisibility(View.VISIBLE);
      thumbImage.setImageURI(drawerItem.getImageUrl());
      icon.setVisibility(View.GONE);
    } else {
      thumbImage.setVisibility(View.GONE);
      if(drawerItem.getIconRes() != -99) {
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(drawerItem.getIconRes());
      } else {
        icon.setVisibility(View.GONE);
      }
    }

    // The background is shown only behind a visible thumbnail or icon.
    if(icon.getVisibility() == View.GONE && thumbImage.getVisibility() == View.GONE) {
      iconBackground.setVisibility(View.GONE);
    } else {
      iconBackground.setVisibility(View.VISIBLE);
    }

    moreIcon.setVisibility(drawerItem.isMoreVisible() ? View.VISIBLE : View.GONE);

    // Holders are recycled, so the animator from the previously bound item must be stopped before
    // this item decides whether it needs one.
    if(sparkAnimator != null) {
      sparkAnimator.cancel();
    }

    if(drawerItem.isChecked()) {
      sparkAnimator = new SparkAnimator(sparkButton);
      // The first play comes 500 ms after binding. Clipping is turned off so the animation may
      // draw past its view's bounds.
      sparkButton.postDelayed(sparkAnimator, 500);

      ((ViewGroup)itemView).setClipChildren(false);
      ((ViewGroup)itemView).setClipToPadding(false);
    } else {
      ((ViewGroup)itemView).setClipChildren(true);
      ((ViewGroup)itemView).setClipToPadding(true);
    }

  }

  private void setTextOrHide(TextView textView, String text) {
    textView.setText(text);
    // The text is set even when it is blank, and the view is then hidden whenever isBlankOrInvalid
    // holds.
    textView.setVisibility(AppUtils.StringUtils.isBlankOrInvalid(text) ? View.GONE : View.VISIBLE);
  }

  @Override
  public void onClick(View v) {
    // A negative adapter position means the holder is no longer tied to a row, so the click is
    // dropped.
    if(v.equals(itemView) && itemClickListener != null && getAdapterPosition() >= 0) {
      itemClickListener.onItemClicked(getAdapterPosition());
    }
  }

  public View getIcon() {
    return icon;
  }

  public interface ItemClickListener {
    void onItemClicked(int position);
  }
}
