/*
 * Coordinates the home screen header. It resizes the toolbar background, shadow and view pager as
 * the tab strip expands or collapses. It slides a fixed group of views up by the toolbar height to
 * hide them, and swaps the toolbar icons for the web button as content scrolls. Scroll events
 * arrive through ToolbarListener, while layout callbacks supply the root and bottom ad heights
 * that applyConstraints needs to size the pager. Icon updates that arrive during the slide
 * animation are parked in pendingToolbar and applied when it ends.
 */
package com.welrabex.videoderbeta.fragments.home.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ui.animation.HideOnAnimationEnd;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;
import minelio.norderia.com.internal.AppUtils;

public class HomeLayoutController implements ViewTreeObserver.OnGlobalLayoutListener
    , ToolbarListener {

  /**
   * Duration in milliseconds of the slide run by setTabsShown.
   */
  private static final int DUR = 200;
  private ValueAnimator toolbarHeightAnimator;
  private ValueAnimator tabsAnimator;
  private View toolbarBg, tabLayout;
  private View viewPager;
  private View shadow;
  private int toolbarHeight, tabLayoutHeight;
  private View[] scrollViews;
  private View rootView;
  private VisibilityListener listener;
  /**
   * Icon fraction deferred by updateIcons while tabsAnimator runs; -1 means nothing is pending,
   * and a value from 0 to 1 is applied when that animation ends.
   */
  private float pendingToolbar = -1;
  private View toolbarIcons, webButton, loginIcons;
  /**
   * Both are pixel values set in the constructor: scrollThreshold is the offset below which the
   * icons show, and iconSlideDistance is how far they slide; updateIcons fades over three times
   * that distance.
   */
  private int scrollThreshold, iconSlideDistance;
  private boolean isRtl;
  private ValueAnimator iconAlphaAnimator, iconTranslationAnimator;
  /**
   * Targets of the running icon animators, compared in animateIcons so that a repeated request
   * toward the same state does not restart them.
   */
  private float targetIconTranslation, targetIconAlpha;
  private View bottomAdParent, bottomAdShadow;
  private int bottomAdHeight;
  /**
   * Zero until the first layout that measures the root above zero; the pager height is derived
   * from it.
   */
  private int rootHeight;

  public HomeLayoutController(View root, VisibilityListener listener) {
    this.toolbarBg = root.findViewById(R.id.toolbar_bg);
    this.tabLayout = root.findViewById(R.id.tab_layout);
    this.viewPager = root.findViewById(R.id.view_pager);
    this.bottomAdParent = root.findViewById(R.id.bottom_ad_parent);
    this.bottomAdShadow = root.findViewById(R.id.bottom_ad_shadow);
    this.shadow = root.findViewById(R.id.shadow);
    this.toolbarHeight =
        (int) root.getResources().getDimension(R.dimen.home_toolbar_height);
    this.tabLayoutHeight =
        root.getResources().getDimensionPixelOffset(R.dimen.home_tab_layout_height);
    this.rootView = root;
    this.listener = listener;
    // bottomAdLayoutListener is a field initializer, so it is already assigned when the
    // constructor body registers it; it stays registered to follow ad size changes.
    this.bottomAdParent.getViewTreeObserver().addOnGlobalLayoutListener(bottomAdLayoutListener);

    // These views move together in setTabsShown; toolbar_bg must stay first because isToolbarShown
    // reads index 0.
    int []ids = new int[]{R.id.toolbar_bg, R.id.view_pager, R.id.tab_layout, R.id.shadow,
        R.id.back_button, R.id.search_house, R.id.toolbar_icons_house};
    this.scrollViews = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      scrollViews[i] = root.findViewById(ids[i]);
    }

    // Registers onGlobalLayout, which removes itself once the root has a positive height.
    root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    this.toolbarIcons = root.findViewById(R.id.toolbar_icons_house);
    this.webButton = root.findViewById(R.id.toolbar_web_button);
    this.loginIcons = root.findViewById(R.id.toolbar_login_icons_container);

    // Converted from dp to pixels so the thresholds scale with screen density.
    scrollThreshold = AppUtils.dpToPx(220F);
    iconSlideDistance = AppUtils.dpToPx(48F);

    // In right-to-left layouts the icons slide the other way, so each translation is multiplied by
    // -1.
    isRtl = VideoderUtils.isRtlLayout(toolbarBg.getContext());

  }

  /**
   * The icons show only while the header is shown and the offset is under scrollThreshold;
   * isUserInput decides whether animateIcons animates or jumps.
   */
  @Override
  public void onScrollOffset(boolean shown, int scrollOffset, boolean isUserInput) {
    if (shown && scrollOffset < scrollThreshold) {
      animateIcons(true, isUserInput);
    } else {
      animateIcons(false, isUserInput);
    }
  }

  /**
   * Follows a drag frame by frame: running icon animations are cancelled first so they do not
   * fight these direct writes.
   */
  @Override
  public void updateIcons(boolean isUserInput, int verticalOffset) {
    if (isUserInput) {
      if (iconAlphaAnimator != null) {
        iconAlphaAnimator.cancel();
      }
      if (iconTranslationAnimator != null) {
        iconTranslationAnimator.cancel();
      }
      // The fraction ramps over three slide distances past the threshold. With 220 dp and 48 dp,
      // an offset of 292 dp gives (292 - 220) / 48 / 3 = 0.5, so the icons move 24 dp and the web
      // button and login icons both sit at alpha 0.5. It stays 0 below 220 dp and reaches 1 at 364
      // dp.
      float fraction = ((float) verticalOffset - scrollThreshold) / iconSlideDistance;
      fraction /= 3F;

      if (fraction < 0F) {
        fraction = 0F;
      }
      if (fraction > 1F) {
        fraction = 1F;
      }

      float translation = iconSlideDistance * fraction * (isRtl ? -1F : 1F);
      // Skips the writes when the views already show this state.
      if (translation == toolbarIcons.getTranslationX() && fraction == webButton.getAlpha()) {
        return;
      }

      // Applied once the running tabs animation ends
      if (tabsAnimator != null && tabsAnimator.isRunning()) {
        pendingToolbar = fraction;
      } else {
        // Clearing the pending value keeps a stale fraction from overriding this one when a later
        // slide ends.
        pendingToolbar = -1;
        toolbarIcons.setTranslationX(translation);
        webButton.setAlpha(fraction);
        loginIcons.setAlpha(1F - fraction);
      }
    }
  }

  /**
   * Does nothing while the header is hidden; otherwise it always animates toward shown or hidden
   * icons by comparing the offset with scrollThreshold.
   */
  @Override
  public void onVerticalOffset(boolean shown, int verticalOffset) {
    if (shown) {
      if (verticalOffset < scrollThreshold) {
        animateIcons(true, true);
      } else {
        animateIcons(false, true);
      }
    }
  }

  /**
   * Drives the icons to one of two end states. Show puts them at translation 0 with the web button
   * transparent and the login icons opaque; hide slides them by iconSlideDistance and swaps the
   * two alphas.
   */
  private void animateIcons(final boolean show, boolean animate) {
    final float currentTranslation = toolbarIcons.getTranslationX();

    float target = 0F;
    if (!show) {
      target = iconSlideDistance * (isRtl ? -1 : 1);
    }

    // An explicit show or hide supersedes any deferred drag fraction.
    pendingToolbar = -1;
    float currentAlpha = webButton.getAlpha();
    float targetAlpha = 0F;

    if (show) {
      targetAlpha = 0F;
    } else {
      targetAlpha = 1F;
    }

    // Already at the end state, so there is nothing to cancel or start.
    if (target == currentTranslation && currentAlpha == targetAlpha) {
      return;
    }

    // Both animators are cancelled first so a running one cannot overwrite the values set here.
    if (!animate) {
      if (iconTranslationAnimator != null) {
        iconTranslationAnimator.cancel();
      }
      if (iconAlphaAnimator != null) {
        iconAlphaAnimator.cancel();
      }
      toolbarIcons.setTranslationX(target);
      webButton.setAlpha(targetAlpha);
      loginIcons.setAlpha(1F - targetAlpha);
    } else {
      // If both animators already run toward these targets, restarting them would only reset their
      // timing.
      if (iconTranslationAnimator != null && iconTranslationAnimator.isRunning()
          && this.targetIconTranslation == target) {
        if (iconAlphaAnimator != null && iconAlphaAnimator.isRunning()
            && this.targetIconAlpha == targetAlpha) {
          return;
        }
      }

      if (iconTranslationAnimator != null) {
        iconTranslationAnimator.cancel();
      }
      if (iconAlphaAnimator != null) {
        iconAlphaAnimator.cancel();
      }

      this.targetIconAlpha = targetAlpha;
      this.targetIconTranslation = target;

      // Both animators start from the views' current values, so reversing midway continues
      // smoothly.
      iconTranslationAnimator = ValueAnimator.ofFloat(currentTranslation, target);
      iconTranslationAnimator.setDuration(200);
      iconTranslationAnimator.setInterpolator(new FastOutSlowInInterpolator());
      iconTranslationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          toolbarIcons.setTranslationX((float) animation.getAnimatedValue());
        }
      });

      iconAlphaAnimator = ValueAnimator.ofFloat(currentAlpha, targetAlpha);
      iconAlphaAnimator.setDuration(200);
      iconAlphaAnimator.setInterpolator(new FastOutSlowInInterpolator());
      iconAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          webButton.setAlpha((float) animation.getAnimatedValue());
          loginIcons.setAlpha(1F - (float) animation.getAnimatedValue());
        }
      });

      iconAlphaAnimator.start();
      iconTranslationAnimator.start();
    }
  }

  /**
   * Grows or shrinks the header by the tab strip height. With toolbarHeight 56, tabLayoutHeight
   * 48, rootHeight 800 and bottomAdHeight 50, the shown state gives a toolbarBg height and pager
   * top margin of 104 and a pager height of 702; the hidden state gives 56 and 750.
   */
  @Override
  public void setToolbarShown(boolean show, boolean animate) {
    if (toolbarHeightAnimator != null) {
      toolbarHeightAnimator.cancel();
    }
    if (animate) {
      // h runs between 0 and tabLayoutHeight over 230 ms; each frame resizes the background, the
      // shadow margin and the pager.
      toolbarHeightAnimator = ValueAnimator.ofInt(show ? 0 : tabLayoutHeight,
          show ? tabLayoutHeight : 0);
      toolbarHeightAnimator.setDuration(230);
      toolbarHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          int h = (int) animation.getAnimatedValue();
          toolbarBg.getLayoutParams().height = toolbarHeight + h;
          toolbarBg.setLayoutParams(toolbarBg.getLayoutParams());
          setTopMargin(shadow, toolbarHeight + h);

          int viewPagerHeight = rootHeight - h - bottomAdHeight;
          ViewGroup.MarginLayoutParams lp
              = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
          lp.height = viewPagerHeight;
          lp.topMargin = toolbarHeight + h;
          viewPager.setLayoutParams(lp);
        }
      });
      if (show) {
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setAlpha(0F);
        // The fade-in waits 230 ms, the length of the height animation, so the tabs appear only
        // after their space has opened.
        tabLayout.animate().alpha(1F).setDuration(150).setStartDelay(230).start();
      } else {
        tabLayout.animate().alpha(0F).setDuration(100).setStartDelay(0).start();
        // On collapse the tabs fade out over 100 ms, and HideOnAnimationEnd is attached to the
        // height animator so it acts on tabLayout when the 230 ms collapse finishes.
        toolbarHeightAnimator.addListener(new HideOnAnimationEnd(tabLayout));
      }
      toolbarHeightAnimator.start();
    } else {
      if (show) {
        // Cancels a running fade so it cannot leave the tabs transparent.
        tabLayout.animate().cancel();
        tabLayout.setAlpha(1F);
        tabLayout.setVisibility(View.VISIBLE);
        toolbarBg.getLayoutParams().height = toolbarHeight + tabLayoutHeight;
        setTopMargin(shadow, toolbarHeight + tabLayoutHeight);
      } else {
        tabLayout.setVisibility(View.GONE);
        toolbarBg.getLayoutParams().height = toolbarHeight;
        setTopMargin(shadow, toolbarHeight);
      }

      // The pager is resized only once the root height is known; before that, onGlobalLayout
      // applies the constraints.
      if (rootHeight > 0) {
        applyConstraints();
      }

    }
  }

  /**
   * Callers pass the shadow here. The params are reassigned so the changed margin is laid out.
   */
  private void setTopMargin(View toolbarBg, int h) {
    ((ViewGroup.MarginLayoutParams) toolbarBg.getLayoutParams()).topMargin = h;
    toolbarBg.setLayoutParams(toolbarBg.getLayoutParams());
  }

  @Override
  public boolean isToolbarShown() {
    // Reads toolbar_bg, the first slid view; any translation other than 0, including one
    // mid-slide, counts as hidden.
    return scrollViews[0].getTranslationY() == 0;
  }

  /**
   * Slides every view in scrollViews up by toolbarHeight to hide them, or back to 0 to show them,
   * over DUR ms, starting from tabLayout's current translation. The listener is told only when the
   * target differs from that position.
   */
  @Override
  public void setTabsShown(boolean show) {
    if (tabsAnimator != null) {
      tabsAnimator.cancel();
    }

    final int target = show ? 0 : -toolbarHeight;
    int current = (int) tabLayout.getTranslationY();
    if (target != current) {
      tabsAnimator = ValueAnimator.ofInt(current, target);
      tabsAnimator.setDuration(DUR);
      tabsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
          int trans = (int) valueAnimator.getAnimatedValue();
          setTabsTranslation(trans);
        }
      });
      // onAnimationEnd also runs when the animator is cancelled, so a fraction parked by
      // updateIcons is applied either way and then cleared.
      tabsAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          if (pendingToolbar >= 0) {
            float translate = pendingToolbar * (iconSlideDistance * (isRtl ? -1 : 1));
            float alpha = pendingToolbar;
            if (translate == toolbarIcons.getTranslationX() && alpha == webButton.getAlpha()) {
              return;
            }
            toolbarIcons.setTranslationX(translate);
            webButton.setAlpha(alpha);
            webButton.setAlpha(alpha);
            loginIcons.setAlpha(1F - alpha);
          }
          pendingToolbar = -1;
        }
      });
      tabsAnimator.start();
      if (listener != null) {
        listener.onVisibilityChanged(show);
      }
    }
  }

  private void setTabsTranslation(int trans) {
    for (View v : scrollViews) {
      v.setTranslationY(trans);
    }
  }

  private boolean isTabLayoutVisible() {
    return tabLayout.getVisibility() == View.VISIBLE;
  }

  /**
   * Runs on every layout until the root measures above zero, then unregisters itself, so
   * rootHeight keeps that first value.
   */
  @Override
  public void onGlobalLayout() {
    rootHeight = rootView.getMeasuredHeight();

    if (rootHeight > 0) {
      VideoderUtils.removeGlobalLayoutListenerCompat(rootView, this);
      applyConstraints();
    }

  }

  /**
   * The pager height is the root height minus the bottom ad and, when the tabs are visible, the
   * tab strip; its top margin is the toolbar plus the visible tabs. With the values above this
   * gives 800 - 50 - 48 = 702 and a margin of 104. Failures are logged and printed rather than
   * thrown.
   */
  public void applyConstraints() {
    try {
      int viewPagerHeight = rootHeight - bottomAdHeight;
      if (isTabLayoutVisible()) {
        viewPagerHeight -= tabLayoutHeight;
      }

      // Requires the pager's parent to be a ConstraintLayout; otherwise the cast throws and the
      // exception is caught below.
      ConstraintLayout constraintLayout = (ConstraintLayout) viewPager.getParent();
      android.support.constraint.ConstraintSet constraintSet = new android.support.constraint.ConstraintSet();
      constraintSet.clone(constraintLayout);

      int topMargin = toolbarHeight + (isTabLayoutVisible() ? tabLayoutHeight : 0);

      constraintSet.setMargin(R.id.view_pager, 3, topMargin);
      constraintSet.constrainHeight(R.id.view_pager, viewPagerHeight);
      constraintSet.applyTo(constraintLayout);
    } catch (Exception e) {
      Crashlytics.logException(e);
      e.printStackTrace();
    }
  }

  /**
   * setTabsShown tells this listener whether the header slides into view or out of it.
   */
  public interface VisibilityListener {
    void onVisibilityChanged(boolean isShown);
  }

  /**
   * Acts only when the ad container's measured height changes: its shadow shows only while the ad
   * takes space, and the pager is resized.
   */
  private ViewTreeObserver.OnGlobalLayoutListener bottomAdLayoutListener
      = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      if (bottomAdHeight != bottomAdParent.getMeasuredHeight()) {
        bottomAdHeight = bottomAdParent.getMeasuredHeight();
        bottomAdShadow.setVisibility(bottomAdHeight > 0 ? View.VISIBLE : View.GONE);
        applyConstraints();
      }
    }
  };
}
