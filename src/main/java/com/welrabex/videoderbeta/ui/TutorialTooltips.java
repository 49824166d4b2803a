/*
 * Shows onboarding hints of two kinds: tooltips anchored to views, and full-screen showcases that
 * mask the screen. Each tooltip method returns early when a stored preference says the hint is no
 * longer needed. Otherwise it builds the tooltip, hands it to a TooltipTrigger that decides
 * whether it actually appears, and returns it only when it did. The selection showcase is a chain:
 * the first showcase slides a download row right, its listener slides the row left and shows a
 * second showcase, and that showcase's listener resets the slide. Showcase references are kept in
 * fields so dismissShowcases can hide them one per call.
 */
package com.welrabex.videoderbeta.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.adapter.DownloadOptionsAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.cards.SitesWidgetViewHolder;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.crashlytics.android.Crashlytics;
import com.evrolix.simpletutorialtooltip.Tooltip;
import com.evrolix.simpletutorialtooltip.TooltipTrigger;
import com.evrolix.simpletutorialtooltip.internal.BackgroundShape;
import com.evrolix.simpletutorialtooltip.internal.TooltipView;

import minelio.norderia.com.internal.AppUtils;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class TutorialTooltips {

    /**
     * In this class only the two selection showcases are assigned. dismissShowcases reads and
     * clears all of these fields.
     */
    MaterialShowcaseView selectionSwipeShowcase;
    MaterialShowcaseView selectionOptionsShowcase;
    MaterialShowcaseView browserFabShowcase;
    MaterialShowcaseView quickDownloadShowcase;
    MaterialShowcaseView scrollShowcase;
    MaterialShowcaseView bubbleShowcase;
    MaterialShowcaseView multiselectShowcase;
    MaterialShowcaseView shareShowcase;
    MaterialShowcaseView extraShowcase;
    MaterialShowcaseView downloadShowcase;
    /**
     * When no showcase is left, removeOverlay detaches this container from its parent.
     */
    FrameLayout overlayContainer;
    private Activity activity;

    public TutorialTooltips(Activity activity){
        this.activity = activity;

        // Copies the stored swipe-showcase flag into showcase flag 1, so showSelectionShowcase
        // checks the same state.
        initShowcaseState();
    }

    /**
     * A static method that returns null when the scroll task is already done, when the trigger
     * declines to show the tooltip, or when any exception is thrown; exceptions are also logged to
     * Crashlytics. Otherwise the tooltip appears at the bottom centre after 600 ms and dismisses
     * itself after 6 s.
     */
    public static Tooltip createScrollTooltip(ViewGroup parent, View.OnClickListener closeListener){
        try{

            if (AppPreferences.isTaskDone("scrolled_media_detail_expanded")) return null;

            Tooltip tooltip = new Tooltip.TooltipBuilder(parent.getContext())
                    .setCustomLayout(R.layout.layout_scroll_for_bubble)
                    .setParent(parent)
                    .setFrameGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                    .setBackgroundColorRes(R.color.default_day_accent_color)
                    .setShowDelay(600)
                    .setOnClickListener(closeListener)
                    .setAutoDismissDelay(6000)
                    .setCloseIcon(R.drawable.ic_arrow_upward_white_18dp)
                    .build();

            TooltipView tooltipView = tooltip.getTooltipView();
            // Turns the background into a pill by setting 30 dp corners, 16 dp horizontal and 12
            // dp vertical padding and a zero-size arrow. It then invalidates the background so the
            // new shape is drawn.
            if (tooltipView != null){
                BackgroundShape backgroundShape = tooltipView.getTooltipBackgroundShape();
                backgroundShape.setCornerRadius(AppUtils.dpToPx(30f));

                int padding = AppUtils.dpToPx(16f);
                int paddingTopBottom = AppUtils.dpToPx(12f);

                Rect padRect = new Rect(padding, paddingTopBottom, padding, paddingTopBottom);
                backgroundShape.setPadding(padRect);
                backgroundShape.setArrowSize(0, 0);

                tooltipView.invalidateBackground();
            }

            // The trigger's result decides whether the tooltip is returned or null.
            boolean shown = new TooltipTrigger.TriggerBuilder(parent.getContext(), tooltip)
                    .getTrigger()
                    .show(parent.getContext());

            if (!shown) return null;

            return tooltip;

        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * Does nothing until at least one download has been made. At most one hint appears per call:
     * the quick-download hint if that feature is unused, otherwise the multiselect hint if that
     * feature is unused. The two hints use different trigger keys.
     */
    public void showDownloadTooltips(ViewGroup parent, View quickDownloadView, View fetchRVView){
        try{

            if (AppPreferences.getTotalDownloads() < 1) return;

            boolean showQuick = false;
            boolean showMulti;
            boolean showNormal = false;


            showQuick = !AppPreferences.hasUsedQuickDownload();

            showMulti = !AppPreferences.hasUsedMultiselect();

            if (!showMulti && !showQuick) return;

            if (showQuick){
                Tooltip quickDownloadTooltip = new Tooltip.TooltipBuilder(quickDownloadView.getContext())
                        .setText(R.string.showcase_quick_download_new)
                        .setAutoDismissDelay(12000)
                        .setBackgroundColorRes(R.color.default_day_accent_color)
                        .setMaxTextWidth(AppUtils.dpToPx(230f))
                        .setVerticalMargin(-AppUtils.dpToPx(5f))
                        .setHorizontalMargin(AppUtils.dpToPx(10f))
                        .setParent(parent)
                        .setShowDelay(1000)
                        .setAnchorView(quickDownloadView)
                        .build();

                // showNormal records whether the quick-download tooltip was actually shown, which
                // gates the multiselect hint.
                showNormal = new TooltipTrigger.TriggerBuilder(quickDownloadView.getContext(), quickDownloadTooltip)
                        .withKey(2)
                        .show();
            }

            // For example, if both features are unused and the quick hint shows, only that hint
            // appears. If quick download has already been used, the multiselect hint is shown,
            // anchored to fetchRVView.
            if (showMulti && !showNormal){
                Tooltip multiselectTooltip = new Tooltip.TooltipBuilder(quickDownloadView.getContext())
                        .setText(R.string.showcase_multiselect)
                        .setAutoDismissDelay(12000)
                        .setBackgroundColorRes(R.color.default_day_accent_color)
                        .setMaxTextWidth(AppUtils.dpToPx(230f))
                        .setVerticalMargin(-AppUtils.dpToPx(10f))
                        .setHorizontalMargin(AppUtils.dpToPx(3f))
                        .setParent(parent)
                        .setShowDelay(1000)
                        .setAnchorView(fetchRVView)
                        .build();

                new TooltipTrigger.TriggerBuilder(quickDownloadView.getContext(), multiselectTooltip)
                        .withKey(3)
                        .show();
            }

        }catch (Exception e){
            quickDownloadShowcase = null;
            browserFabShowcase = null;
        }
    }

    /**
     * Returns null once the selections task is done, when the trigger declines, or on an
     * exception, which is printed. Otherwise it returns the tooltip anchored to anchorView, which
     * dismisses itself after 10 s.
     */
    public Tooltip createSelectionsTooltip(ViewGroup parent, View anchorView){
        Tooltip tooltip = null;
        try{

            if (AppPreferences.isTaskDone("fragment_selections_maximized")) return null;

            tooltip = new Tooltip.TooltipBuilder(anchorView.getContext())
                    .setText(R.string.showcase_bubble_des_new)
                    .setMaxTextWidth(AppUtils.dpToPx(250))
                    .setParent(parent)
                    .setAnchorView(anchorView)
                    .setBackgroundColorRes(R.color.default_day_accent_color)
                    .setAutoDismissDelay(10000)
                    .build();

            boolean shown = new TooltipTrigger.TriggerBuilder(anchorView.getContext(), tooltip)
                    .getTrigger()
                    .show(anchorView.getContext());

            if (!shown) return null;

            return tooltip;

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a tooltip but does not show it; the caller must do that. It scans the adapter for the
     * first position of view type 0 that is both bound on screen and a SitesWidgetViewHolder, and
     * anchors the tooltip to that holder's viewAllView. A position that is off screen has no
     * holder and is skipped, so the method returns null when no such holder is visible.
     */
    public Tooltip createViewAllTooltip(RecyclerView recyclerView, ViewGroup parent, int topPadding, View.OnClickListener onClickListener){
        Tooltip tooltip = null;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            if (type == 0){
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder != null && viewHolder instanceof SitesWidgetViewHolder){
                    // The clip rect's top edge is topPadding, and the text width is the screen
                    // width minus 80 dp.
                    tooltip = new Tooltip.TooltipBuilder(recyclerView.getContext())
                            .setAnchorView(((SitesWidgetViewHolder) viewHolder).viewAllView)
                            .setParent(parent)
                            .setVerticalMargin(-AppUtils.dpToPx(10f))
                            .setBackgroundColorRes(R.color.default_day_accent_color)
                            .setClipRect(new Rect(0, topPadding, 0, 0))
                            .setAutoDismissDelay(8000)
                            .setGravity(Gravity.LEFT)
                            .setMaxTextWidth(((int)(AppUtils.getScreenWidth(parent.getContext()) - AppUtils.dpToPx(80f))))
                            .setText(R.string.view_all_des)
                            .setOnClickListener(onClickListener)
                            .build();

                    break;
                }
            }
        }

        return tooltip;
    }

    /**
     * Has no preference check and no try block: the trigger with its own key alone decides whether
     * the tooltip appears, and any exception reaches the caller.
     */
    public Tooltip createShareTooltip(ViewGroup parent, View anchor){
        Tooltip tooltip = new Tooltip.TooltipBuilder(anchor.getContext())
                .setAnchorView(anchor)
                .setGravity(1)
                .setParent(parent)
                .setBackgroundColorRes(R.color.default_day_accent_color)
                .setText(R.string.share_tooltip_content)
                .setMaxTextWidth(((int)AppUtils.getScreenWidth(anchor.getContext())) - AppUtils.dpToPx(70f))
                .build();

        TooltipView tooltipView = tooltip.getTooltipView();
        BackgroundShape backgroundShape = tooltipView.getTooltipBackgroundShape();
        // Gives this tooltip an 18 dp by 18 dp arrow.
        backgroundShape.setArrowSize(AppUtils.dpToPx(18f), AppUtils.dpToPx(18f));

        boolean shown = new TooltipTrigger.TriggerBuilder(anchor.getContext(), tooltip)
                .withKey(5)
                .getTrigger()
                .show(anchor.getContext());

        if (!shown) return null;

        return tooltip;

    }

    /**
     * Returns null once the task is done, when the trigger declines, or on an exception. The task
     * is marked done only when the close control is clicked, so if the tooltip dismisses itself
     * after 10 s, that alone does not mark it.
     */
    public Tooltip createBrowserDownloadTooltip(View fabView, ViewGroup parent){

        Tooltip tooltip = null;
        try{

            if (AppPreferences.isTaskDone("browser_download_fab_clicked")) return null;

            tooltip = new Tooltip.TooltipBuilder(fabView.getContext())
                    .setText(R.string.showcase_browser_download_button_des)
                    .setMaxTextWidth(AppUtils.dpToPx(250))
                    .setParent(parent)
                    .setAnchorView(fabView)
                    .setBackgroundColorRes(R.color.default_day_accent_color)
                    .setAutoDismissDelay(10000)
                    .setCloseClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppPreferences.setTaskDone("browser_download_fab_clicked", true);
                        }
                    })
                    .build();

            boolean shown = new TooltipTrigger.TriggerBuilder(fabView.getContext(), tooltip)
                    .getTrigger()
                    .show(fabView.getContext());

            if (!shown) return null;

            return tooltip;

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Skipped once showcase 1 has been flagged. It hides any selection showcases still open, then
     * needs itemView to contain R.id.container tagged with a DownloadViewHolder. It slides that
     * row right and shows the swipe showcase after 320 ms.
     */
    public void showSelectionShowcase(View itemView){
        try{

            if (AppPreferences.hasShownShowcase(1)) return;

            if (selectionSwipeShowcase != null) selectionSwipeShowcase.hide();
            if (selectionOptionsShowcase != null) selectionOptionsShowcase.hide();

            View container = itemView.findViewById(R.id.container);
            if (container != null){
                DownloadOptionsAdapter.DownloadViewHolder viewHolder = (DownloadOptionsAdapter.DownloadViewHolder) container.getTag();
                viewHolder.slideAnimator.slideRight();

                selectionSwipeShowcase = new MaterialShowcaseView.Builder(activity)
                        .setListener(new SelectionShowcaseListener(itemView))
                        .setTarget(itemView)
                        .setDismissText(getString(R.string.next).toUpperCase())
                        .setContentText(getResources().getString(R.string.showcase_selection_swipe))
                        .setDismissOnTouch(true)
                        .setDelay(320)
                        .setMaskColour(getResources().getColor(R.color.show_case_mask_color_light))
                        .build();

                // If the showcase did not show, the reference is dropped. Otherwise both flags are
                // set together, keeping them in step with initShowcaseState.
                if (!selectionSwipeShowcase.show(activity)) selectionSwipeShowcase = null;
                else{
                    AppPreferences.setShowcaseShown(1, true);
                    AppPreferences.setHasShownSwipeShowcase(true);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            selectionSwipeShowcase = null;
            selectionOptionsShowcase = null;
        }
    }

    /**
     * Second step of the chain. When the swipe showcase is dismissed, it removes that showcase,
     * slides the row back left and shows the more-options showcase on the same view. It then drops
     * its view reference.
     */
    private class SelectionShowcaseListener implements IShowcaseListener{

        private View anchorView;

        public SelectionShowcaseListener(View anchorView) {
            this.anchorView = anchorView;
        }

        @Override
        public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
            try{
                if (selectionSwipeShowcase != null){
                    selectionSwipeShowcase.removeFromWindow();
                    selectionSwipeShowcase = null;
                }

                View container = anchorView.findViewById(R.id.container);
                if (container != null){
                    DownloadOptionsAdapter.DownloadViewHolder viewHolder = (DownloadOptionsAdapter.DownloadViewHolder) container.getTag();
                    viewHolder.slideAnimator.slideLeft();

                    selectionOptionsShowcase = new MaterialShowcaseView.Builder(activity)
                            .setListener(new MoreOptionsShowcaseListener(anchorView))
                            .setTarget(anchorView)
                            .setDismissText(getString(R.string.done).toUpperCase())
                            .setContentText(getResources().getString(R.string.showcase_selection_more_options))
                            .setDismissOnTouch(true)
                            .setDelay(280)
                            .setMaskColour(getResources().getColor(R.color.show_case_mask_color_light))
                            .build();

                    // anchorView is cleared whether or not the second showcase showed.
                    if (!selectionOptionsShowcase.show(activity)) selectionOptionsShowcase = null;
                    anchorView = null;
                }

            }catch (Exception e){
                selectionOptionsShowcase = null;
                selectionSwipeShowcase = null;
                anchorView = null;
            }
        }

        @Override
        public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {

        }
    }

    /**
     * Last step of the chain. When the options showcase is dismissed, it removes that showcase and
     * resets the row's slide, returning the row to its resting position.
     */
    private class MoreOptionsShowcaseListener implements IShowcaseListener{

        private View anchorView;

        public MoreOptionsShowcaseListener(View anchorView) {
            this.anchorView = anchorView;
        }

        @Override
        public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
            try{
                if (selectionOptionsShowcase != null){
                    selectionOptionsShowcase.removeFromWindow();
                    selectionOptionsShowcase = null;
                }

                View container = anchorView.findViewById(R.id.container);
                if (container != null){
                    DownloadOptionsAdapter.DownloadViewHolder viewHolder = (DownloadOptionsAdapter.DownloadViewHolder) container.getTag();
                    viewHolder.slideAnimator.resetSlide();
                }

                anchorView = null;
            }catch (Exception e){
                selectionOptionsShowcase = null;
                selectionSwipeShowcase = null;
                anchorView = null;
            }
        }

        @Override
        public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {

        }
    }

    /**
     * Detaches the overlay from its parent and forgets it. Any exception during removal is caught,
     * and the method then returns without doing anything.
     */
    private void removeOverlay(){
        try{
            if (overlayContainer != null){
                ((ViewGroup) overlayContainer.getParent()).removeView(overlayContainer);
                overlayContainer = null;
            }
        }catch (Exception e){
        }
    }

    /**
     * Returns true only when a showcase exists and hide returned without throwing.
     */
    private boolean dismissShowcase(MaterialShowcaseView showcaseView){
        if (showcaseView != null){
            try{
                showcaseView.hide();
                return true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Hides at most one showcase per call, in a fixed priority order, and clears that field. For
     * example, if the scroll and selection-swipe showcases are both set, the first call hides the
     * scroll one, the second hides the swipe one, and the third removes the overlay and returns
     * false.
     */
    public boolean dismissShowcases(){
        if (dismissShowcase(scrollShowcase)){
            scrollShowcase = null;
        } else if (dismissShowcase(downloadShowcase)){
            downloadShowcase = null;
        } else if (dismissShowcase(multiselectShowcase)){
            multiselectShowcase = null;
        } else if (dismissShowcase(bubbleShowcase)){
            bubbleShowcase = null;
        } else if (dismissShowcase(browserFabShowcase)){
            browserFabShowcase = null;
        } else if (dismissShowcase(quickDownloadShowcase)){
            quickDownloadShowcase = null;
        } else if (dismissShowcase(selectionSwipeShowcase)){
            selectionSwipeShowcase = null;
        } else if (dismissShowcase(selectionOptionsShowcase)){
            selectionOptionsShowcase = null;
        } else if (dismissShowcase(shareShowcase)){
            shareShowcase = null;
        } else if (dismissShowcase(extraShowcase)){
            extraShowcase = null;
        } else{
            removeOverlay();
            return false;
        }
        return true;
    }

    private String getString(int resId){
       return activity.getString(resId);
    }

    private Resources getResources(){
        return activity.getResources();
    }

    private void initShowcaseState(){
        AppPreferences.setShowcaseShown(1, AppPreferences.hasShownSwipeShowcase());
    }

}
