/*
 * Sizes the channel screen's header and pager and applies the layout changes. The toolbar
 * background height, shadow top margin and pager height and top margin follow from whether the tab
 * strip is visible and how tall the bottom ad slot is. Sizing needs the root height, so a one-shot
 * global layout listener records it and then calls updateLayout. A second, permanent listener
 * re-runs updateLayout whenever the bottom ad height changes. A separate translation animation
 * slides all header views up by the toolbar height to hide it and back down to show it.
 */
package com.welrabex.videoderbeta.fragments.uploader.channel;

import android.animation.ValueAnimator;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ui.animation.HideOnAnimationEnd;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;

/**
 * Controls the behavior of the header of the view
 */

public class HomeLayoutController implements ViewTreeObserver.OnGlobalLayoutListener, HeaderVisibility{
    private View toolbarBg, tabLayout, viewPager, shadow;
    private int toolbarHeight, tabLayoutHeight;
    private ValueAnimator heightAnimator, translationAnimator;
    private View bottomAdParent, bottomAdShadow;
    private int rootHeight, bottomAdHeight;
    private View rootView;
    /**
     * Reacts only when the measured height actually changes; this stops the relayout that
     * updateLayout triggers from calling it again endlessly.
     */
    private ViewTreeObserver.OnGlobalLayoutListener bottomAdLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (bottomAdHeight != bottomAdParent.getMeasuredHeight()) {
                bottomAdHeight = bottomAdParent.getMeasuredHeight();
                // The ad's shadow is visible only while the ad slot has a non-zero height.
                bottomAdShadow.setVisibility(bottomAdHeight > 0 ? View.VISIBLE : View.GONE);
                updateLayout();
            }
        }
    };
    /**
     * All views moved by setTabLayoutShown, so the toolbar, its buttons, the badge, tabs, pager
     * and shadow all shift by the same offset.
     */
    private View[] animatedViews;


    public HomeLayoutController(View rootView) {
        this.toolbarBg = rootView.findViewById(R.id.toolbar_bg);
        this.tabLayout = rootView.findViewById(R.id.tab_layout);
        this.viewPager = rootView.findViewById(R.id.view_pager);
        this.shadow = rootView.findViewById(R.id.shadow);
        this.bottomAdParent = rootView.findViewById(R.id.bottom_ad_parent);
        this.bottomAdShadow = rootView.findViewById(R.id.bottom_ad_shadow);
        this.toolbarHeight = rootView.getResources().getDimensionPixelOffset(R.dimen.home_toolbar_height);
        this.tabLayoutHeight = rootView.getResources().getDimensionPixelOffset(R.dimen.home_tab_layout_height);
        this.rootView = rootView;
        this.bottomAdParent.getViewTreeObserver().addOnGlobalLayoutListener(bottomAdLayoutListener);

        int[] ids = new int[]{R.id.toolbar_bg, R.id.tab_layout,  R.id.view_pager, R.id.shadow,
                R.id.back_button, R.id.title, R.id.search, R.id.web, R.id.download, R.id.download_badge_spark_button, R.id.download_badge_text_view};
        animatedViews = new View[ids.length];
        for(int i=0; i<ids.length; i++) {
            animatedViews[i] = rootView.findViewById(ids[i]);
        }
        // Runs once the root has been measured; until then rootHeight stays 0 and sizing is
        // skipped.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Changes the header visibility, animated if requested
     */
    @Override
    public void setHeaderShown(boolean visible, boolean animate) {
        // Cancelling first stops two height animations from fighting over the same layout params.
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }
        if(animate) {
            // The animated value is the extra height the tabs add to the header, running 0 to
            // tabLayoutHeight when showing and the reverse when hiding.
            heightAnimator = ValueAnimator.ofInt(visible ? 0 : tabLayoutHeight, visible ? tabLayoutHeight : 0);
            heightAnimator.setDuration(230);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int offset = (int) animation.getAnimatedValue();

                    toolbarBg.getLayoutParams().height = toolbarHeight + offset;
                    toolbarBg.setLayoutParams(toolbarBg.getLayoutParams());
                    setTopMargin(shadow, toolbarHeight + offset);
                    // For example, with rootHeight 1800, a bottom ad height of 150 and an offset
                    // of 48, the pager is 1602 tall with a top margin of toolbarHeight + 48.
                    int viewPagerHeight = rootHeight - offset - bottomAdHeight;
                    ViewGroup.MarginLayoutParams vpLp = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
                    vpLp.height = viewPagerHeight;
                    vpLp.topMargin = toolbarHeight + offset;
                    viewPager.setLayoutParams(vpLp);
                }
            });
            if (visible) {
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.setAlpha(0f);
                // The fade-in starts only after the 230 ms height animation, so the tabs appear
                // into space that has already opened.
                tabLayout.animate().alpha(1f).setDuration(150).setStartDelay(heightAnimator.getDuration()).start();
            } else {
                // The 100 ms fade runs at once, well inside the 230 ms collapse, and the tab
                // strip's visibility is changed when the height animation ends.
                tabLayout.animate().alpha(0f).setDuration(100).setStartDelay(0).start();
                heightAnimator.addListener(new HideOnAnimationEnd(tabLayout));
            }
            heightAnimator.start();
        } else {
            if(visible) {
                tabLayout.animate().cancel();
                tabLayout.setAlpha(1f);
                tabLayout.setVisibility(View.VISIBLE);
                toolbarBg.getLayoutParams().height = toolbarHeight + tabLayoutHeight;
                setTopMargin(shadow, toolbarHeight + tabLayoutHeight);
            } else {
                tabLayout.setVisibility(View.GONE);
                toolbarBg.getLayoutParams().height = toolbarHeight;
                setTopMargin(shadow, toolbarHeight);
            }
            // When the root has not been measured yet, onGlobalLayout calls updateLayout later
            // with these params.
            if(rootHeight > 0) {
                updateLayout();
            }
        }
    }

    private void setTopMargin(View view, int topMargin) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mlp.topMargin = topMargin;
        // Re-setting the same params object is what asks the view to lay out again after the
        // in-place margin change.
        view.setLayoutParams(view.getLayoutParams());
    }

    /**
     * Slides the toolbar and tab views into or out of view
     */
    @Override
    public void setTabLayoutShown(boolean visible) {
        if(translationAnimator != null) {
            translationAnimator.cancel();
        }

        // Hiding moves the views up by exactly toolbarHeight, so the tab strip ends where the
        // toolbar was; for a toolbar of 56 px the target is -56.
        int translationTarget = visible ? 0 : (this.toolbarHeight * -1);
        // The tab strip's current translation stands for all the animated views, since
        // translateViews always moves them together.
        int translationStart = (int) tabLayout.getTranslationY();

        // Does nothing when already at the target, for example a repeated show while the header is
        // fully shown.
        if(translationTarget != translationStart) {
            //we need to apply translation
            translationAnimator = ValueAnimator.ofInt(translationStart, translationTarget);
            translationAnimator.setDuration(200);
            translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int offset = (int) animation.getAnimatedValue();
                    translateViews(offset);

                }
            });
            translationAnimator.start();
        }
    }

    private void translateViews(int offset) {
        for(View view : animatedViews) {
            view.setTranslationY(offset);
        }
    }

    private boolean isTabLayoutVisible() {
        return tabLayout.getVisibility() == View.VISIBLE;
    }


    @Override
    public void onGlobalLayout() {
        // Polled on each layout pass until it is positive, because a zero height means the root
        // has not been measured.
        rootHeight = rootView.getMeasuredHeight();
        if(rootHeight > 0) {
            // Removed after the first real measurement, so later root height changes are not
            // picked up here.
            VideoderUtils.removeGlobalLayoutListenerCompat(rootView, this);
            updateLayout();
        }
    }

    private void updateLayout() {
        try {
            // For example, rootHeight 1800 with a 150 px ad gives 1650; with a visible 48 px tab
            // strip the pager gets 1602 and a top margin of toolbarHeight + 48.
            int bottomViewPagerHeight = rootHeight - bottomAdHeight;
            // Only VISIBLE counts as shown; INVISIBLE and GONE both leave the full height to the
            // pager.
            int topViewPagerHeight = isTabLayoutVisible() ? bottomViewPagerHeight - tabLayoutHeight : bottomViewPagerHeight;

            //update layout
            ConstraintLayout parent = ((ConstraintLayout) viewPager.getParent());
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(parent);
            constraintSet.setMargin(R.id.view_pager, ConstraintSet.TOP, this.toolbarHeight + (isTabLayoutVisible() ? tabLayoutHeight : 0));
            constraintSet.constrainHeight(R.id.view_pager, topViewPagerHeight);
            constraintSet.applyTo(parent);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
