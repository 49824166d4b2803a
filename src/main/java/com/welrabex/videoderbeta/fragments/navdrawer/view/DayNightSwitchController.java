/*
 * Drives a day/night switch flanked by a day icon and a night icon, tinting the icons and
 * reporting the chosen mode to a DayNightListener. A flip of the switch, including one caused by
 * tapping an icon, runs onCheckedChanged, which works out night mode, retints the icons and calls
 * the listener. That callback is attached only inside setNightMode, so switch changes go
 * unreported until setNightMode has run once. The nightMode field, taken from whether the layout
 * is right-to-left, mirrors the switch: checked means day when it is true and night when it is
 * false.
 */
package com.welrabex.videoderbeta.fragments.navdrawer.view;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.kyleduo.switchbutton.SwitchButton;
import minelio.norderia.com.internal.AppUtils;

public class DayNightSwitchController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
  private DayNightListener listener;
  private SwitchButton switchButton;
  private ImageView dayIcon;
  private ImageView nightIcon;
  private int textColor;
  private int iconColor;
  private boolean nightMode;

  public DayNightSwitchController(View view, DayNightListener listener) {
    this.nightMode = VideoderUtils.isRtlLayout(view.getContext());
    this.listener = listener;
    switchButton = (SwitchButton) view.findViewById(R.id.day_night_switch);
    dayIcon = (ImageView) view.findViewById(R.id.day_icon);
    nightIcon = (ImageView) view.findViewById(R.id.night_icon);

    dayIcon.setOnClickListener(this);
    nightIcon.setOnClickListener(this);

    applyThemeColors(view);
  }

  private void applyThemeColors(View view) {
    boolean isLightTheme = !ThemeStore.isDark(view.getContext());
    int accentColor = ThemeStore.accentColor(view.getContext());
    // The text color marks the active mode's icon and the icon color marks the inactive one, each
    // picked by whether the theme is dark.
    textColor = !isLightTheme ? -1 : -14540254;
    iconColor = !isLightTheme ? -6118750 : -6579301;
    int backColor = ColorUtil.adjustAlpha(accentColor, 0.1F);
    int strokeColor = iconColor;
    // Custom thumb and track drawables are built only above API 16, so older devices keep the
    // switch's own look but still get tinted icons.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
      OvalShape ovalShape = new OvalShape();
      ShapeDrawable thumbDrawable = new ShapeDrawable(ovalShape);
      thumbDrawable.getPaint().setColor(accentColor);

      int strokeWidth = AppUtils.dpToPx(1.0F);
      int strokeRadius = AppUtils.dpToPx(9.0F);

      RoundRectShape roundRectShape = new RoundRectShape(new float[]{strokeRadius , strokeRadius, strokeRadius, strokeRadius, strokeRadius, strokeRadius, strokeRadius, strokeRadius}, null, null);


      ShapeDrawable backDrawable = new ShapeDrawable(roundRectShape);
      backDrawable.getPaint().setColor(backColor);
      backDrawable.getPaint().setStyle(Paint.Style.FILL);
      backDrawable.getPaint().setDither(true);
      backDrawable.getPaint().setAntiAlias(true);


      ShapeDrawable strokeDrawable = new ShapeDrawable(roundRectShape);
      strokeDrawable.getPaint().setColor(strokeColor);
      strokeDrawable.getPaint().setStrokeWidth(strokeWidth);
      strokeDrawable.getPaint().setStyle(Paint.Style.STROKE);
      strokeDrawable.getPaint().setDither(true);
      strokeDrawable.getPaint().setAntiAlias(true);


      LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {backDrawable, strokeDrawable});
      // Insets the stroke layer by half its width so the line is not cut off at the drawable's
      // edge. A 3 px stroke gives a 1 px inset, and a 1 px stroke gives none.
      int inset = (int)(strokeWidth / 2f);
      layerDrawable.setLayerInset(1, inset, inset, inset, inset);
      switchButton.setBackDrawable(layerDrawable);

      switchButton.setThumbDrawable(thumbDrawable);
    }
    // Until setNightMode runs, the icons show night for a dark theme and day for a light one.
    updateIcons(!isLightTheme);
  }

  private void updateIcons(boolean isNightMode) {
    TintHelper.setTint(dayIcon, isNightMode ? iconColor : textColor);
    TintHelper.setTint(nightIcon, isNightMode ? textColor : iconColor);
  }

  public void setNightMode(boolean nightMode) {
    // Detaching the listener keeps this programmatic change from reaching onCheckedChanged and
    // echoing back to the DayNightListener. Reattaching it afterwards is also what first enables
    // reporting of user changes.
    switchButton.setOnCheckedChangeListener(null);
    // For example, with the flag true, setNightMode(true) leaves the switch unchecked.
    switchButton.setChecked(this.nightMode ? !nightMode : nightMode);
    updateIcons(nightMode);
    switchButton.setOnCheckedChangeListener(this);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // the switch position is mirrored when the flag is set
    isChecked = (nightMode) ? !isChecked : isChecked;
    updateIcons(isChecked);
    if(listener != null) {
      listener.onDayNightChanged(isChecked);
    }
  }

  @Override
  public void onClick(View v) {
    // Each icon toggles the switch only when the switch is not already in that icon's mode, so
    // tapping the active icon does nothing.
    switch (v.getId()) {
      case R.id.day_icon:
        if(nightMode) {
          if(!switchButton.isChecked()) {
            switchButton.toggle();
          }
        } else {
          if(switchButton.isChecked()) {
            switchButton.toggle();
          }
        }
        break;
      case R.id.night_icon:
        if(nightMode) {
          if(switchButton.isChecked()) {
            switchButton.toggle();
          }
        } else {
          if(!switchButton.isChecked()) {
            switchButton.toggle();
          }
        }
        break;
    }
  }

  public interface DayNightListener {
    void onDayNightChanged(boolean nightMode);
  }

}
