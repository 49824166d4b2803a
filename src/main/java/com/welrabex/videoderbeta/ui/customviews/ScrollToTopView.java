/*
 * A small circular arrow button stays transparent until the list behind it is scrolled away from
 * its top, and on tap asks its callback to scroll back up. Visibility is tracked only through
 * alpha and clickability, not View visibility. The callback supplies the layout manager for the
 * current page, taken from an attached ViewPager, or page 0 when there is none. updateVisibility
 * reads it on refresh and whenever the pager becomes idle, and the button is hidden while the
 * pager moves.
 */
package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welrabex.videoderbeta.R;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;
import minelio.norderia.com.internal.AppUtils;

public class ScrollToTopView extends FrameLayout {

    /**
     * Implemented by the host: onScrollToTop does the scrolling, and getLayoutManager returns the
     * list's layout manager for the given pager page, or null if there is none.
     */
    public interface ScrollToTopCallback {
        void onScrollToTop();

        @Nullable
        LinearLayoutManager getLayoutManager(int position);
    }

    private ScrollToTopCallback callback;
    /**
     * A distance in pixels, 30dp converted, within which the first item's top still counts as
     * being at the top.
     */
    private int threshold;

    public ScrollToTopView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ScrollToTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScrollToTopView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ScrollToTopView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void setCallback(ScrollToTopCallback callback) {
        this.callback = callback;
    }

    private void initView() {
        threshold = AppUtils.dpToPx(30.0F);
        int pad = AppUtils.dpToPx(6.0F);
        setPadding(pad, pad, pad, pad);

        // One color for dark themes and another for light ones, shared by the arrow tint and the
        // circle outline.
        int color = ThemeStore.isDark(getContext()) ? 0xFFE1E1E1 : 0xFF999999;

        // The fill is the elevated background color at 80% opacity.
        int bgColor = ColorUtil.adjustAlpha(
                ATHUtil.resolveColor(getContext(), R.attr.colorBackgroundElevation4), 0.8F);

        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_down));
        imageView.setRotation(180F);
        imageView.setTranslationY(-AppUtils.dpToPx(1.0F));

        TintHelper.setTint(imageView, color);

        CircleView circleView = new CircleView(getContext());
        circleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        circleView.setFillColor(bgColor);
        circleView.setStrokeWidth(AppUtils.dpToPx(1.0F));
        circleView.setStrokeColor(color);
        circleView.setCircleRadius(AppUtils.dpToPx(16.0F));

        // A FrameLayout draws its children in the order they were added, so the arrow sits on top
        // of the circle.
        addView(circleView);
        addView(imageView);

        // Starts hidden at runtime but shown in the layout editor preview.
        setVisible(isInEditMode());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the button is hidden, because alpha serves as the
                // visibility flag; hiding it first stops a second tap before the next refresh.
                if (getAlpha() == 1F) {
                    setVisible(false);
                    if (callback != null) {
                        callback.onScrollToTop();
                    }
                }
            }
        });
    }

    @Nullable
    private ViewPager viewPager;

    public void setUpViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Hidden while a page is dragged or settling; re-checked once the pager is idle.
                if(state == ViewPager.SCROLL_STATE_IDLE){
                    updateVisibility();
                }else{
                    setVisible(false);
                }
            }
        });
    }

    public void refresh(){
        updateVisibility();
    }

    private void updateVisibility(){
        // Without a pager the callback is always asked for page 0.
        int position = viewPager == null ? 0 : viewPager.getCurrentItem();
        boolean shouldHide = false;
        if(callback != null){
            LinearLayoutManager layoutManager = callback.getLayoutManager(position);

            int firstVisibleItemPosition;
            View firstVisibleItem;

            if (layoutManager != null && (firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()) >= 0 &&
                    (firstVisibleItem = layoutManager.findViewByPosition(firstVisibleItemPosition)) != null) {
                // Hide only when item 0 is the first visible item and its top is less than
                // threshold away; with a 60px threshold, for example, item 0 at top -40px hides
                // the button, at -80px shows it, and any later first item shows it.
                shouldHide = Math.abs(firstVisibleItem.getTop()) < threshold && firstVisibleItemPosition == 0;
            } else {
                // A missing layout manager or no visible row also hides the button.
                shouldHide = true;
            }
            setVisible(!shouldHide);
        }else{
            setVisible(false);
        }
    }

    private void setVisible(boolean isVisible) {
        if (isVisible) {
            // Alpha and clickability change only on a real transition, so repeated calls with the
            // same state do nothing.
            if (getAlpha() != 1F) {
                setAlpha(1F);
                setClickable(true);
            }
        } else {
            if (getAlpha() != 0F) {
                setAlpha(0F);
                setClickable(false);
            }
        }
    }
}
