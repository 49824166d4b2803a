/*
 * Builds a tooltip view, adds it to a caller-supplied view group after an optional delay, places
 * it next to an anchor view or keeps it inside the group, and animates it in and out.
 * TooltipBuilder configures one Tooltip through private setters. In view-group mode, show() posts
 * the attach step to a main-looper handler, and that step posts a second one that positions the
 * view, creates the animators and starts the enter animation. Views are held through weak
 * references, and pendingView keeps a strong hold on the constructed TooltipView. With an anchor,
 * TranslationHelper shifts the tooltip on each pre-draw by however far the anchor moved, and
 * dismiss() or forceDismiss() stop it and remove the view.
 */
package com.evrolix.simpletutorialtooltip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.annotation.Size;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolix.simpletutorialtooltip.internal.BackgroundShape;
import com.evrolix.simpletutorialtooltip.internal.TooltipUtils;
import com.evrolix.simpletutorialtooltip.internal.TooltipView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class Tooltip {

    /**
     * Created lazily by createAnimators once the view has measured sizes, then reused on later
     * shows; a null exitAnimator is what makes dismiss remove the view without animating.
     */
    private Animator enterAnimator;
    private Animator exitAnimator;
    /**
     * Created only when an anchor exists at positioning time; the dismiss paths call detach on it
     * so the pre-draw listener stops moving the tooltip.
     */
    private TranslationHelper translationHelper;
    /**
     * Default content inflated by setText, kept so later setText and setTextMaxWidth calls reuse
     * it instead of inflating again.
     */
    private WeakReference<View> contentView;
    private WeakReference<TooltipView> tooltipView;
    private WeakReference<View> anchorView;
    /**
     * Passed to TranslationHelper to widen or shrink the area in which the anchor counts as
     * visible; null there becomes an empty Rect.
     */
    private Rect clipRect;

    private @Nullable
    WeakReference<ViewGroup> parent;
    private @Nullable
    WeakReference<WindowManager> windowManager;

    /**
     * Set by setCustomView and cleared by setText; while true, setBackgroundColor leaves the text
     * and close-icon colors alone.
     */
    private boolean hasCustomView = false;
    // 1: attached to the window, 2: attached to a view group.
    private int anchorType;
    private Point screenSize = new Point();
    private boolean isShowing = false;
    private int horizontalMargin = TooltipUtils.dpToPx(10.0F);
    private int verticalMargin = TooltipUtils.dpToPx(5.0F);
    /**
     * Delay before the attach step runs, measured from the call to show().
     */
    private long showDelay = 0;
    /**
     * Zero or below, including the default -1, means no automatic dismiss.
     */
    private long autoDismissDelay = -1;
    /**
     * Every delayed step goes through this handler, so dismiss's removeCallbacksAndMessages(null)
     * also cancels an attach that has not run yet.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 1: above the anchor, 3: below the anchor.
    int gravity = 3;
    /**
     * -1 means unset; any other value is applied as FrameLayout gravity, and only when there is no
     * anchor.
     */
    private int frameGravity = -1;
    /**
     * Strong reference to the TooltipView made in the constructor, which keeps the weak
     * tooltipView reference from being cleared before the view has a parent.
     */
    private TooltipView pendingView;

    /**
     * Starts in window mode (anchorType 1 from initFromContext) until setParent switches it; the
     * empty setText also puts the text view in place for the later color and width setters.
     */
    private Tooltip(Context context) {
        final TooltipView view = new TooltipView(context, new BackgroundShape.BackgroundShapeBuilder().build());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tooltipView = new WeakReference<>(view);
        pendingView = view;
        initFromContext(context);
        // ensures that a close button exists.
        setText(context, "");
    }


    /**
     * Must run after the view has measured sizes, since the pivot comes from them. Pivot X is half
     * the width plus half the width times the shape's arrow offset fraction, so width 200 and
     * fraction 0.5 give 100 + 50 = 150. Pivot Y is the top when the shape gravity is 3 (below the
     * anchor) and the bottom otherwise, so the scale-up grows away from the anchor side.
     */
    private void createAnimators() {
        TooltipView tooltip = tooltipView.get();
        if (tooltip == null) {
            return;
        }
        if (enterAnimator == null) {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.85f, 1);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.85f, 1);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);
            tooltip.setPivotX((tooltip.getMeasuredWidth() / 2f) + (tooltip.getMeasuredWidth() / 2f) * tooltip.getTooltipBackgroundShape().getArrowOffsetFraction());
            tooltip.setPivotY(tooltip.getTooltipBackgroundShape().getGravity() == 3 ? 0 : tooltip.getMeasuredHeight());
            enterAnimator = ObjectAnimator.ofPropertyValuesHolder(tooltip, alpha, scaleX, scaleY);
            enterAnimator.setInterpolator(new DecelerateInterpolator(1.4f));
            enterAnimator.setDuration(400);
        }
        if (exitAnimator == null) {
            // Only end values are given, so the exit animates from whatever scale and alpha the
            // view has down to 0.85 and 0.
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.85f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.85f);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0);
            exitAnimator = ObjectAnimator.ofPropertyValuesHolder(tooltip, scaleX, scaleY, alpha);
            exitAnimator.setInterpolator(new AccelerateInterpolator(1.3f));
            exitAnimator.setDuration(220);
        }
    }


    /**
     * Ignored while already showing. A running exit is ended before isShowing is set, because its
     * end listener calls removeFromParent, which removes the old view and clears the flag. The
     * auto-dismiss delay counts from this call, not from when the view appears: showDelay 500 with
     * autoDismissDelay 3000 leaves the tooltip up for about 2500 ms.
     */
    public void show() {
        if (isShowing) {
            return;
        }
        if (exitAnimator != null && exitAnimator.isRunning()) {
            exitAnimator.end();
        }
        isShowing = true;
        switch (anchorType) {
            case 1: {
                showInActivity();
                break;
            }
            case 2: {
                showInViewGroup();
                break;
            }
        }
        if (autoDismissDelay > 0) {
            postDelayedRunnable(new Runnable() {
                @Override
                public void run() {
                    if (isShowing) dismiss();
                }
            }, autoDismissDelay);
        }
    }


    private void showInActivity() {

    }

    /**
     * Two handler hops: the first, after showDelay, adds the view; the second is a separate
     * message after the add, so computePosition and createAnimators read sizes from a later pass
     * instead of the unmeasured view. If the parent reference has been cleared, nothing is added.
     */
    private void showInViewGroup() {
        postDelayedRunnable(new Runnable() {
            @Override
            public void run() {
                if (parent != null) {
                    ViewGroup parent = Tooltip.this.parent.get();
                    TooltipView view = tooltipView.get();
                    if (parent != null && view == null && pendingView != null) {
                        view = pendingView;
                        tooltipView = new WeakReference<>(view);
                        pendingView = null;
                    }
                    if (parent != null && view != null) {
                        // Alpha starts at 0 so the unpositioned view stays unseen until the enter
                        // animator raises it.
                        view.setAlpha(0f);
                        parent.addView(view);
                        if (!hasAnchorView()) {
                            applyFrameGravity();
                        }
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // bounds holds the parent's content width and height, then its
                                // padded screen X and Y; TranslationHelper takes the first pair as
                                // the parent size and the second as its offset.
                                final int[] bounds = computePosition();
                                createAnimators();
                                if (hasAnchorView()) {
                                    // mode 1: follow the anchor inside the view group
                                    translationHelper = new TranslationHelper(anchorView.get(), Tooltip.this, 1,
                                            new int[]{bounds[0], bounds[1]}, new int[]{bounds[2], bounds[3]}, clipRect);
                                }
                                enterAnimator.start();
                            }
                        });
                    }
                }
            }
        }, showDelay);
    }

    /**
     * Takes effect only when the parent gave the view FrameLayout params; other params are left
     * untouched. Setting the same params again makes the changed gravity count in the next layout.
     */
    private void applyFrameGravity() {
        if (frameGravity != -1) {
            if (tooltipView == null || parent == null) {
                return;
            }
            TooltipView view = tooltipView.get();
            ViewGroup parent = this.parent.get();
            if (view == null || parent == null) {
                return;
            }
            if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity = frameGravity;
                view.setLayoutParams(view.getLayoutParams());
            }

        }
    }

    /**
     * False both when no anchor was set and when the anchor has been collected.
     */
    private boolean hasAnchorView() {
        return anchorView != null && anchorView.get() != null;
    }


    private int computeWindowFlags(int flags) {
        return flags & ~0x68218 | 0x8000 | 8 | 0x10 | 0x200;
    }


    private void setAutoDismissDelay(long autoDismissDelay) {
        this.autoDismissDelay = autoDismissDelay;
    }

    /**
     * Only a weak reference is kept, so if the group is collected the posted attach step does
     * nothing.
     */
    private void attachToViewGroup(@NonNull ViewGroup parent) {
        this.parent = new WeakReference<>(parent);
        anchorType = 2;
    }


    private void setClipRect(Rect clipRect) {
        this.clipRect = clipRect;
    }

    private void initFromContext(@NonNull Context context) {
        windowManager = new WeakReference<>((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        anchorType = 1;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenSize.set(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Replaces the default content, so the close button and text view of the default layout may no
     * longer exist; later setters that look them up find only what the custom view has.
     */
    private void setCustomView(@NonNull View view) {
        if (view == null) {
            throw new NullPointerException("cannot set null custom view to Tooltip");
        }
        TooltipView tooltip = tooltipView.get();
        if (tooltip != null) {
            tooltip.removeAllViews();
            tooltip.addView(view);
        }
        hasCustomView = true;
    }

    private void setAnchorView(View anchorView) {
        this.anchorView = new WeakReference<>(anchorView);
    }

    /**
     * Posts nothing once the tooltip view has been collected.
     */
    private void postRunnable(Runnable runnable) {
        if (runnable != null && tooltipView.get() != null) {
            handler.post(runnable);
        }
    }

    private void postDelayedRunnable(Runnable runnable, long delay) {
        if (runnable != null && tooltipView.get() != null) {
            handler.postDelayed(runnable, delay);
        }
    }

    /**
     * Positions the tooltip inside the parent's content area and returns its width, its height and
     * the padded screen origin; with no parent or view it returns zeros and moves nothing. With an
     * anchor it centres the tooltip on the anchor, flips it above when it would pass the bottom,
     * clamps it sideways and shifts the arrow back. Without one it only pulls the view back inside
     * the margins.
     */
    @Size
    private
    int[] computePosition() {
        final ViewGroup parent = this.parent == null ? null : this.parent.get();
        final TooltipView tooltip = tooltipView.get();
        if (parent == null || tooltip == null) {
            return new int[]{0, 0, 0, 0};
        }
        final View anchor = anchorView == null ? null : anchorView.get();
        if (anchor != null) {
            final int[] anchorXY = new int[2];
            // get cordinates on the screen
            anchor.getLocationOnScreen(anchorXY);
            final int[] viewGroupXY = new int[2];
            parent.getLocationOnScreen(viewGroupXY);
            // discount the viewGroup padding.
            viewGroupXY[0] = viewGroupXY[0] + parent.getPaddingLeft();
            viewGroupXY[1] = viewGroupXY[1] + parent.getPaddingTop();
            final int width = parent.getMeasuredWidth() - (parent.getPaddingLeft() + parent.getPaddingRight());
            final int height = parent.getMeasuredHeight() - (parent.getPaddingTop() + parent.getPaddingBottom());
            // compute X, Y relative to ViewGroups origin
            final int x = anchorXY[0] - viewGroupXY[0];
            final int y = anchorXY[1] - viewGroupXY[1];
            // compute anchor bounds
            final int anchorBottom = anchor.getMeasuredHeight() + y;
            final int anchorRight = anchor.getMeasuredWidth() + x;
            int anchorWidth = anchorRight - x;
            int anchorHeight = anchorBottom - y;
            int finalGravity = gravity;
            final int tooltipHeight = tooltip.getMeasuredHeight();
            final int tooltipWidth = tooltip.getMeasuredWidth();
            // check for bottom overflow
            if ((tooltipHeight + verticalMargin + y + anchorHeight) > height - horizontalMargin) {
                // show above the anchor
                finalGravity = 1;
            }
            // if our tooltip is beyond the left or right edge.
            // shift so that the tooltip is center aligned.
            final int centerX = (int) ((anchorWidth / 2.0f + x) - (tooltipWidth / 2.0f));
            int translateXWeight = 0;
            // check X extent, that the tooltip is center aligned to the anchor and inside the
            // display frame
            if (centerX < horizontalMargin) {
                translateXWeight = horizontalMargin - centerX;
            }
            // Checked after the left test, so when the tooltip is wider than the space between the
            // margins the right edge wins.
            if ((centerX + tooltipWidth) > (width - horizontalMargin)) {
                translateXWeight = (width - horizontalMargin) - (centerX + tooltipWidth);
            }
            final int translationX = centerX + translateXWeight;
            int translationY = 0;
            // A gravity other than 1 or 3 leaves translationY at 0, the top of the content area.
            switch (finalGravity) {
                case 1: {
                    // above the anchor
                    translationY = y - (tooltipHeight + verticalMargin);
                    break;
                }
                case 3: {
                    // below the anchor
                    translationY = y + anchorHeight + verticalMargin;
                    break;
                }
            }
            tooltip.setTranslationX(translationX);
            tooltip.setTranslationY(translationY);
            tooltip.getTooltipBackgroundShape().setGravity(finalGravity);
            // The arrow offset is the negated clamp, so a shift of 70 to the right moves the arrow
            // 70 back toward the anchor.
            tooltip.getTooltipBackgroundShape().setArrowOffset((long) -translateXWeight);
            tooltip.invalidateBackground();
            return new int[]{width, height, viewGroupXY[0], viewGroupXY[1]};
        }
        // anchor is null, shift only if the tooltip would fall beyond the view bounds.
        final int[] viewGroupXY = new int[2];
        parent.getLocationOnScreen(viewGroupXY);
        final int[] toolTipLocation = new int[2];
        tooltip.getLocationOnScreen(toolTipLocation);
        final int tooltipHeight = tooltip.getMeasuredHeight();
        final int tooltipWidth = tooltip.getMeasuredWidth();
        final int width = parent.getMeasuredWidth() - (parent.getPaddingLeft() + parent.getPaddingRight());
        final int height = parent.getMeasuredHeight() - (parent.getPaddingTop() + parent.getPaddingBottom());
        final int x = toolTipLocation[0] - viewGroupXY[0];
        final int y = toolTipLocation[1] - viewGroupXY[1];
        int left = tooltipWidth + x;
        int bottom = tooltipHeight + y;

        int translationX = 0;
        int translationY = 0;

        if (x < horizontalMargin) {
            translationX = horizontalMargin - x;
        }
        if (left > width - horizontalMargin) {
            translationX = (width - horizontalMargin) - left;
        }

        // Vertical clamping also uses horizontalMargin for both the top and bottom limits.
        if (y < horizontalMargin) {
            translationY = horizontalMargin - y;
        }
        if (bottom > height - horizontalMargin) {
            translationY = (height - horizontalMargin) - bottom;
        }

        tooltip.setTranslationX(translationX);
        tooltip.setTranslationY(translationY);
        tooltip.getTooltipBackgroundShape().setArrowOffset((long) -translationX);
        tooltip.invalidateBackground();

        return new int[]{width, height, viewGroupXY[0], viewGroupXY[1]};
    }

    private void setHorizontalMargin(@Px int horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
    }

    private void setVerticalMargin(@Px int verticalMargin) {
        this.verticalMargin = verticalMargin;
    }

    /**
     * Reuses the kept content if it still exists, otherwise inflates the default layout. The close
     * button is rewired to plain dismiss each time, which replaces any listener set earlier
     * through setCloseClickListener. Clearing hasCustomView means calling this after setCustomView
     * brings back the default content.
     */
    private void setText(Context context, String text) {
        TooltipView tooltipView = this.tooltipView.get();
        if (tooltipView != null) {
            tooltipView.removeAllViews();
            View customView = contentView == null ? null : contentView.get();
            if (customView == null) {
                customView =
                        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.default_tooltip_content_layout, tooltipView, false);
                contentView = new WeakReference<>(customView);
            }
            customView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            tooltipView.addView(customView);
            // Must follow addView, since updateTextColor finds the text view by searching inside
            // the tooltip.
            updateTextColor();
            TextView textView = (TextView) customView.findViewById(R.id.text_view);
            textView.setText(text);
        }
        hasCustomView = false;
    }


    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Does nothing when no close view exists or it is not an ImageView.
     */
    private void setCloseIcon(Drawable drawable) {
        TooltipView tooltip = tooltipView == null ? null : tooltipView.get();
        if (tooltip != null) {
            View view = tooltip.findViewById(R.id.close);
            if (view != null && view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(drawable);
            }
        }
    }

    /**
     * The wrapper dismisses first and then calls the caller's listener, which therefore already
     * sees isShowing() as false.
     */
    private void setCloseClickListener(final View.OnClickListener onClickListener) {
        TooltipView tooltip = tooltipView == null ? null : tooltipView.get();
        if (tooltip != null) {
            View view = tooltip.findViewById(R.id.close);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (onClickListener != null) {
                            onClickListener.onClick(v);
                        }
                    }
                });
            }
        }
    }

    /**
     * Listens on the whole tooltip, separate from the close button, and does not dismiss it.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        TooltipView tooltip = tooltipView == null ? null : tooltipView.get();
        if (tooltip != null) {
            tooltip.setOnClickListener(onClickListener);
        }
    }


    /**
     * Final teardown, reached from both dismiss paths and from the exit animator's end or cancel;
     * calling it directly skips the exit animation.
     */
    public void removeFromParent() {
        if (translationHelper != null) {
            translationHelper.detach();
        }
        isShowing = false;
        TooltipView view = tooltipView.get();
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }

    }

    /**
     * Clearing the handler cancels a pending attach, a pending positioning step and the
     * auto-dismiss. Listeners are replaced on each call so only one removal is attached, and
     * cancel forwards to end so a cancelled exit still removes the view. On the animator path,
     * removeFromParent detaches the TranslationHelper once the animation finishes.
     */
    public void dismiss() {
        if (!isShowing) {
            return;
        }
        isShowing = false;
        handler.removeCallbacksAndMessages(null);
        if (exitAnimator != null) {
            exitAnimator.removeAllListeners();
            exitAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    // remove from container.
                    this.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    removeFromParent();
                }
            });
            exitAnimator.start();
        } else {
            if (translationHelper != null) {
                translationHelper.detach();
            }
            removeFromParent();
        }
    }

    /**
     * Detaches anchor tracking before dismiss, so the tooltip stops following the anchor while the
     * exit animation plays.
     */
    public void forceDismiss() {
        if (translationHelper != null) {
            translationHelper.detach();
        }
        dismiss();
    }


    private void setShowDelay(long showDelay) {
        this.showDelay = showDelay;
    }


    /**
     * The shape color is changed in place and redrawn; text colors follow only for the default
     * content.
     */
    private void setBackgroundColor(@ColorInt int color) {
        final TooltipView tooltip = tooltipView.get();
        if (tooltip != null) {
            tooltip.getTooltipBackgroundShape().setColor(color);
            tooltip.invalidateBackground();
        }
        // compute own text color if no custom view exists.
        if (!hasCustomView) {
            updateTextColor();
        }
    }

    /**
     * Picks black or white, both with alpha 0xFA, from the background's lightness, and tints the
     * close icon the same. It expects the default layout's text view to be inside the tooltip.
     */
    private void updateTextColor() {
        TooltipView tooltip = tooltipView.get();
        if (tooltip != null) {
            int textColor;
            if (TooltipUtils.isLightColor(tooltip.getTooltipBackgroundShape().getColor())) {
                // dark text on a light background
                textColor = 0xFA000000;
            } else {
                textColor = 0xFAFFFFFF;
            }
            TextView textView = (TextView) tooltip.findViewById(R.id.text_view);
            textView.setTextColor(textColor);
            TooltipUtils.setTint((ImageView) tooltip.findViewById(R.id.close), textColor);
        }
    }

    /**
     * contentView is first set by the constructor's setText, so the re-inflate here runs only if
     * that view has been collected.
     */
    private void setTextMaxWidth(@NonNull Context context, @Px int maxWidth) {
        if (contentView.get() == null) {
            setText(context, "");
        }
        View view = contentView.get();
        if (view != null) {
            ((TextView) view.findViewById(R.id.text_view)).setMaxWidth(maxWidth);
        }
    }

    public TooltipView getTooltipView() {
        return tooltipView == null ? null : tooltipView.get();
    }

    /**
     * Read only when the position is computed, so a change after the tooltip is placed takes
     * effect at the next show.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    private void setFrameGravity(int gravity) {
        frameGravity = gravity;
    }


    /**
     * Keeps an anchored tooltip following its anchor: on each pre-draw of the anchor's view tree
     * it adds the anchor's screen movement since the last pass to the tooltip's translation. It
     * hides the tooltip when the anchor leaves the parent's screen rectangle as adjusted by
     * clipRect.
     */
    private static class TranslationHelper {

        public TranslationHelper(@NonNull View anchorView, @NonNull Tooltip tooltip, int mode,
                                 @Size int[] parentSize, @Size int[] parentOffset, Rect clipRect) {
            this.anchorView = new WeakReference<>(anchorView);
            this.parentSize[0] = parentSize[0];
            this.parentSize[1] = parentSize[1];
            this.clipRect = clipRect == null ? new Rect() : clipRect;
            this.parentOffset[0] = parentOffset[0];
            this.parentOffset[1] = parentOffset[1];
            this.tooltip = tooltip;
            this.mode = mode;
            attached = true;
            // Baseline for the first difference; without it the first pass would move the tooltip
            // by the anchor's whole screen position.
            anchorView.getLocationOnScreen(previousLocation);
            final ViewTreeObserver.OnPreDrawListener listener = preDrawListener.get();
            if (listener != null) {
                anchorView.getViewTreeObserver().addOnPreDrawListener(listener);
            }
        }

        /**
         * Stops tracking and clears both references; a second call finds them empty and only
         * resets attached.
         */
        public void detach() {
            attached = false;
            View anchor = anchorView.get();
            if (anchor != null) {
                ViewTreeObserver.OnPreDrawListener listener = preDrawListener.get();
                if (listener != null) {
                    anchor.getViewTreeObserver().removeOnPreDrawListener(listener);
                }
            }
            anchorView.clear();
            preDrawListener.clear();

        }

        private int[] parentSize = new int[2];
        private int[] parentOffset = new int[2];
        private int[] currentLocation = new int[2];
        private int[] previousLocation = new int[2];
        private WeakReference<View> anchorView;
        private Rect clipRect;
        private boolean attached = false;
        private WeakReference<ViewTreeObserver.OnPreDrawListener> preDrawListener =
                new WeakReference<>(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        positionUpdater.run();
                        return true;
                    }
                });

        /**
         * Runs from the pre-draw listener; below Jelly Bean it also reposts itself every 20 ms
         * while the helper is attached and the anchor and tooltip exist.
         */
        private Runnable positionUpdater = new Runnable() {

            @Override
            public void run() {
                View anchor = anchorView.get();
                TooltipView tooltip = this_.tooltip.tooltipView.get();
                if (attached & anchor != null && tooltip != null) {
                    anchor.getLocationOnScreen(currentLocation);
                    switch (this_.mode) {
                        // follow the anchor inside the view group
                        case 1: {
                            int yDiff = currentLocation[1] - previousLocation[1];
                            int xDiff = currentLocation[0] - previousLocation[0];
                            tooltip.setTranslationY(tooltip.getTranslationY() + yDiff);
                            tooltip.setTranslationX(tooltip.getTranslationX() + xDiff);
                            // Visible only when the anchor is not at screen (0,0) and overlaps the
                            // adjusted parent rectangle. Example: parent offset (0,100), size
                            // 400x600, empty clipRect; an anchor at y 50 with height 40 ends at
                            // 90, below 100, so the tooltip is hidden.
                            if ((currentLocation[0] != 0 || currentLocation[1] != 0) &&
                                    ((currentLocation[0] + anchor.getMeasuredWidth() >= parentOffset[0] + clipRect.left) &&
                                            currentLocation[0] <= parentOffset[0] + parentSize[0] + clipRect.right) &&
                                    ((currentLocation[1] + anchor.getMeasuredHeight() >= parentOffset[1] + clipRect.top) &&
                                            currentLocation[1] <= parentOffset[1] + parentSize[1] + clipRect.bottom)) {
                                tooltip.setVisibility(View.VISIBLE);
                            } else {
                                tooltip.setVisibility(View.INVISIBLE);
                            }
                            break;
                        }
                    }
                    // Stored so the next pass moves the tooltip by only the new movement.
                    previousLocation[0] = currentLocation[0];
                    previousLocation[1] = currentLocation[1];
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        anchor.postDelayed(this, 20);
                    }
                } else {
                    // Once detached or once the anchor is collected, the tooltip is hidden instead
                    // of moved.
                    if (tooltip != null) {
                        tooltip.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Lets the anonymous Runnable reach the enclosing helper's fields.
            private TranslationHelper this_ = TranslationHelper.this;
        };
        private Tooltip tooltip;
        private int mode;


        @Retention(RetentionPolicy.SOURCE)
        public @interface Mode {
        }
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface ContainedIn {
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
    }

    /**
     * Creates the Tooltip at once, so each setter changes the live view immediately and call order
     * matters: setText after setCustomView brings back the default content, and setCloseIcon and
     * setCloseClickListener act on whatever close view exists at that moment.
     */
    public static class TooltipBuilder {

        private Tooltip tooltip;
        private Context context;

        public TooltipBuilder(Context context) {
            this.context = context;
            tooltip = new Tooltip(context);
        }


        public TooltipBuilder setParent(@NonNull final ViewGroup parent) {
            tooltip.attachToViewGroup(parent);
            return this;
        }


        public TooltipBuilder setText(@StringRes int text) {
            tooltip.setText(context, context.getString(text));
            return this;
        }


        public TooltipBuilder setCustomView(@NonNull final View view) {
            tooltip.setCustomView(view);
            return this;
        }


        /**
         * The tooltip is passed as parent only for layout params; the view is attached by
         * setCustomView.
         */
        public TooltipBuilder setCustomLayout(@LayoutRes int resId) {
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(resId, tooltip.getTooltipView(), false);
            setCustomView(view);
            return this;
        }

        public TooltipBuilder setAnchorView(View anchorView) {
            tooltip.setAnchorView(anchorView);
            return this;
        }


        public TooltipBuilder setGravity(int gravity) {
            tooltip.setGravity(gravity);
            return this;
        }

        public TooltipBuilder setMaxTextWidth(@Px int pixel) {
            tooltip.setTextMaxWidth(context, pixel);
            return this;
        }

        public TooltipBuilder setBackgroundColor(@ColorInt int color) {
            tooltip.setBackgroundColor(color);
            return this;
        }

        public TooltipBuilder setBackgroundColorRes(@ColorRes int res) {
            return setBackgroundColor(context.getResources().getColor(res));
        }

        public TooltipBuilder setClipRect(Rect r) {
            tooltip.setClipRect(r);
            return this;
        }

        public TooltipBuilder setAutoDismissDelay(long delay) {
            tooltip.setAutoDismissDelay(delay);
            return this;
        }

        public TooltipBuilder setHorizontalMargin(@IntRange @Px int horizontalMargin) {
            tooltip.setHorizontalMargin(horizontalMargin);
            return this;
        }

        public TooltipBuilder setVerticalMargin(@IntRange @Px int verticalMargin) {
            tooltip.setVerticalMargin(verticalMargin);
            return this;
        }

        public TooltipBuilder setOnClickListener(View.OnClickListener clickListener) {
            tooltip.setOnClickListener(clickListener);
            return this;
        }

        public TooltipBuilder setShowDelay(long delay) {
            tooltip.setShowDelay(delay);
            return this;
        }

        /**
         * Drops the context, so setters that read it must be called before build.
         */
        public Tooltip build() {
            context = null;
            return tooltip;
        }


        public TooltipBuilder setFrameGravity(int gravity) {
            tooltip.setFrameGravity(gravity);
            return this;
        }

        public TooltipBuilder setCloseIcon(@DrawableRes int resId) {
            tooltip.setCloseIcon(context.getResources().getDrawable(resId));
            return this;
        }

        public TooltipBuilder setCloseClickListener(View.OnClickListener onClickListener) {
            tooltip.setCloseClickListener(onClickListener);
            return this;
        }

    }

}
