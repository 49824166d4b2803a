/*
 * Displays one preference row: title and summary, an optional icon, a checkbox or a switch, a
 * color swatch and search-term highlighting. Theme colors are read once in the constructor and
 * reused by every bind. Row taps and direct control toggles both end in onClick, which reports the
 * adapter position to the listener; the shared suppressClick flag keeps a control from being
 * toggled twice. playFocusAnimation pulses a circle behind the row, and a row click cancels that
 * pulse.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.holders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model.Preference;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.kabouzeid.appthemehelper.common.prefs.BorderCircleView;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;
import minelio.norderia.com.internal.AppUtils.StringUtils;

public class PreferenceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    // Fields
    private OnItemClickListener listener;
    private View focusCircle;
    private TextView title;
    private TextView subTitle;
    private ImageView icon;
    private ImageView iconBackground;
    private ThemeSettings themeConfig;
    private View controlDivider;
    private SwitchCompat switchWidget;
    private CheckBox checkBox;
    private BorderCircleView colorView;
    private int accentColor, secondaryTextColor, primaryTextColor;
    private boolean suppressClick = false;
    /**
     * Shared by playFocusAnimation and onClick so that a row click can stop a running pulse; it
     * stays null until the first pulse.
     */
    ObjectAnimator animator;


    // Constructors
    public PreferenceViewHolder(View itemView, ThemeSettings themeConfig,
                                OnItemClickListener listener) {
        super(itemView);

        // Setup
        this.themeConfig = themeConfig;
        this.icon = (ImageView) itemView.findViewById(R.id.icon);
        this.iconBackground = (ImageView) itemView.findViewById(R.id.icon_bg);
        this.title = (TextView) itemView.findViewById(R.id.title);
        this.subTitle = (TextView) itemView.findViewById(R.id.sub_title);
        this.controlDivider = itemView.findViewById(R.id.control_divider);
        this.switchWidget = (SwitchCompat) itemView.findViewById(R.id.switch_widget);
        this.checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        this.colorView = (BorderCircleView) itemView.findViewById(R.id.color);
        this.focusCircle = itemView.findViewById(R.id.focus_circle);

        // Misc
        this.listener = listener;
        itemView.setOnClickListener(this);
        applyTheme();
    }


    // Methods
    private void applyTheme() {
        // Colors are cached in fields once per holder, so a theme change after construction shows
        // only in newly created holders.
        TintHelper.setTint(iconBackground, themeConfig.isDark? 0xFF262626: 0xFFEFEFEF);
        TintHelper.setTint(icon, themeConfig.isDark ? 0xFFFFFFFF: 0xFF000000);
        TintHelper.setTint(checkBox, themeConfig.accentColor, themeConfig.isDark);
        TintHelper.setTint(switchWidget, themeConfig.accentColor, themeConfig.isDark);
        secondaryTextColor = ATHUtil.resolveColor(itemView.getContext(),
                android.R.attr.textColorSecondary);
        accentColor = themeConfig.accentColor;
        colorView.setBorderColor(0xFFFFFFFF);
        primaryTextColor = ATHUtil.resolveColor(itemView.getContext(),
                android.R.attr.textColorPrimary);
    }

    public void bind(Preference preference, String searchQuery) {
        // Check listeners are removed before the controls are updated. Otherwise setChecked during
        // binding would go through onCheckedChanged and report a click for a row nobody tapped;
        // they are reattached after the updates.
        checkBox.setOnCheckedChangeListener(null);
        switchWidget.setOnCheckedChangeListener(null);
        setTextOrHide(title, preference.getTitle());
        setTextOrHide(subTitle, preference.getSummary());
        // The value of getOrder is used as the icon's drawable resource; -99 or 0 hides both the
        // icon and its background.
        if (preference.getOrder() == -99
                || preference.getOrder() == 0) {
            icon.setVisibility(View.GONE);
            iconBackground.setVisibility(View.GONE);
        } else {
            icon.setImageResource(preference.getOrder());
            icon.setVisibility(View.VISIBLE);
            iconBackground.setVisibility(View.VISIBLE);
        }
        // isChecked shows the checkbox and isEnabled the switch, and both controls take their
        // checked state from isDividerVisible. The divider appears when either control or the
        // color swatch (isVisible, colored with getIconRes) is shown.
        checkBox.setVisibility(preference.isChecked()? View.VISIBLE: View.GONE);
        switchWidget.setVisibility(preference.isEnabled()? View.VISIBLE: View.GONE);
        checkBox.setChecked(preference.isDividerVisible());
        switchWidget.setChecked(preference.isDividerVisible());
        controlDivider.setVisibility(preference.isChecked() || preference.isEnabled() ||
                preference.isVisible()? View.VISIBLE: View.GONE);
        subTitle.setTextColor(preference.isShowIcon()? accentColor: secondaryTextColor);
        switchWidget.setOnCheckedChangeListener(this);
        checkBox.setOnCheckedChangeListener(this);

        if (preference.isVisible()) {
            colorView.setVisibility(View.VISIBLE);
            colorView.setBackgroundColor(preference.getIconRes());
        } else {
            colorView.setVisibility(View.GONE);
        }

        // Highlight the search query in the visible texts
        if (!StringUtils.isBlankOrInvalid(searchQuery)) {
            if (title.getVisibility() == View.VISIBLE) {
                title.setText(VideoderUtils.highlightSearchText(
                        title.getText().toString(), searchQuery, primaryTextColor, true));
            }
            if (subTitle.getVisibility() == View.VISIBLE) {
                subTitle.setText(VideoderUtils.highlightSearchText(
                        subTitle.getText().toString(), searchQuery, preference.isShowIcon()?
                                accentColor: primaryTextColor, true));
            }
        }
    }

    private void setTextOrHide(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(StringUtils.isBlankOrInvalid(text)? View.GONE: View.VISIBLE);
    }

    // Implemented Methods
    @Override
    public void onClick(View v) {
        // Only the row itself counts; onCheckedChanged routes control changes here through
        // callOnClick.
        if (v.equals(itemView)) {
            if (animator != null) animator.cancel();
            // getAdapterPosition is negative (NO_POSITION) while the holder has no adapter
            // position, so such clicks are not reported.
            if (listener != null && getAdapterPosition() >= 0) {
                listener.onItemClick(getAdapterPosition());
                // On a row tap the listener is told before the visible controls toggle; on a
                // direct control tap the control has already changed, so nothing is toggled. The
                // check listeners are detached around toggle so that it does not re-enter
                // onCheckedChanged.
                if (!suppressClick) {
                    if (checkBox.getVisibility() == View.VISIBLE) {
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.toggle();
                        checkBox.setOnCheckedChangeListener(this);
                    }
                    if (switchWidget.getVisibility() == View.VISIBLE) {
                        switchWidget.setOnCheckedChangeListener(null);
                        switchWidget.toggle();
                        switchWidget.setOnCheckedChangeListener(this);
                    }
                }
            }
            // Reset after every row click so that a suppression from one control change never
            // carries over to the next row tap.
            suppressClick = false;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The control already toggled itself, so the row click must not toggle it again
        suppressClick = true;
        itemView.callOnClick();
    }

    public void playFocusAnimation() {
        focusCircle.setVisibility(View.VISIBLE);
        focusCircle.setAlpha(0f);
        focusCircle.setScaleX(0.7f);
        focusCircle.setScaleY(0.7f);

        // Alpha holds at 0.17 for the first half of the interpolated progress and then fades to 0,
        // while the scale grows from the 0.7 set above to 8.5. With a repeat count of 2, the pulse
        // plays three times at one second each.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.17f, 0.17f, 0f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 8.5f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 8.5f);
        // A running pulse is cancelled before a new animator replaces the field, so only one
        // animator drives the circle.
        if (animator != null) animator.cancel();
        animator = ObjectAnimator.ofPropertyValuesHolder(focusCircle, alpha, scaleX, scaleY);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator(3f));
        animator.setRepeatCount(2);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    animation.setStartDelay(700);
                } catch (Exception ignored) {}
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
                try {
                    animation.setStartDelay(700);
                } catch (Exception ignored) {}
            }
        });
        animator.start();
    }

    /**
     * Gives the title's left edge relative to its parent, in pixels; this is meaningful only after
     * the row has been laid out.
     */
    public int getTitleLeft() {
        return title.getLeft();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
