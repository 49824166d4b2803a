/*
 * Inflates one theme circle, appends it to the given row layout, and reports taps with the item
 * through ThemeSelectListener. The selected theme gets a 3dp border in its own border color, and
 * the others get a 1dp white border. The check mark starts hidden and is shown only by a later
 * setChecked(true).
 */
package com.welrabex.videoderbeta.fragments.preferences;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrabex.videoderbeta.R;
import com.kabouzeid.appthemehelper.common.prefs.BorderCircleView;

import minelio.norderia.com.internal.AppUtils;

public class ThemePickerViewHolder {

    private ImageView checkIndicator;
    private ThemeSelectListener listener;
    private BorderCircleView circleView;

    public ThemePickerViewHolder(int position, boolean isSelected, final ThemeItem item, LayoutInflater inflater, LinearLayout bodyLayout, final ThemeSelectListener listener) {
        this.listener = listener;
        View itemView = inflater.inflate(R.layout.item_theme_picker, bodyLayout, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field rather than the parameter; a null listener makes the tap do
                // nothing.
                if (ThemePickerViewHolder.this.listener != null) {
                    ThemePickerViewHolder.this.listener.onThemeSelected(item);
                }
            }
        });
        // Every circle after the first gets a left margin, which spaces the circles along the row.
        // The cast works because inflating with a LinearLayout parent yields
        // LinearLayout.LayoutParams, which extend MarginLayoutParams.
        if (position > 0) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            layoutParams.leftMargin = (int) bodyLayout.getContext().getResources().getDimension(R.dimen.settings_cell_pad_left);
            itemView.setLayoutParams(layoutParams);
        }
        bodyLayout.addView(itemView);
        circleView = itemView.findViewById(R.id.circle_view);
        checkIndicator = itemView.findViewById(R.id.check_indic);
        circleView.setBorderWidth(AppUtils.dpToPx(isSelected ? 3.0F : 1.0F));
        circleView.setBackgroundColor(item.getBackgroundColor());
        circleView.setBorderColor(isSelected ? item.getBorderColor() : 0xffffffff);
        // The check stays hidden even when isSelected is true; the caller decides when to show it.
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        checkIndicator.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    public interface ThemeSelectListener {
        void onThemeSelected(ThemeItem item);
    }
}
