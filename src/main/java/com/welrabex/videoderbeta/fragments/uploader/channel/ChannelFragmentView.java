/*
 * Binds the channel screen's layout to a presenter. The constructor looks up the toolbar, tab
 * strip, pager, error area and bottom ad slot once and themes them; after that the class mostly
 * relays. User taps on toolbar buttons, retry, report and ad callbacks go out to
 * UploaderPresenter. The presenter calls back through ChannelView to show loading, errors, the
 * title, tabs and ads. Tab pages are fragments built by ChannelPagerAdapter under the host
 * fragment's child fragment manager, header sizing and sliding are delegated to
 * HomeLayoutController, and runnables posted through this view run on the main thread.
 */
package com.welrabex.videoderbeta.fragments.uploader.channel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kabouzeid.appthemehelper.ATH;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.uploader.page.UploaderPageFragment;
import com.welrabex.videoderbeta.fragments.uploader.page.view.UploaderPageView;
import com.welrabex.videoderbeta.fragments.uploader.presenter.UploaderPresenter;
import com.welrabex.videoderbeta.ui.animation.DownloadBadgeHelper;
import com.welrabex.videoderbeta.ui.animation.ErrorViewHolder;
import com.welrabex.videoderbeta.ui.customviews.ScrollToTopView;
import com.welrabex.videoderbeta.ui.customviews.sparkbutton.SparkButton;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.AdShowHelper;
import com.norderia.ads.feed.holder.FeedViewHolder;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.banner.BannerAd;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelTab;

import java.util.List;

/**
 * Channel view implementation
 */

public class ChannelFragmentView implements View.OnClickListener, ChannelView, ScrollToTopView.ScrollToTopCallback{
    /**
     * Reference to the presenter
     */
    private UploaderPresenter presenter;

    /**
     * Refresh callback
     */
    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only reachable when showError was called with needToShowReload set, because
            // otherwise no listener is handed to the error view.
            presenter.retry();
        }
    };

    /**
     * Report callback
     */
    private View.OnClickListener reportListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Attached only when showError receives showReport as true.
            presenter.reportChannelError();
        }
    };

    /**
     * Error state holder
     */
    private ErrorViewHolder stateView;


    /**
     * Theme settings
     */
    private ThemeSettings colorScheme;

    /**
     * Root view
     */
    private View rootView;

    /**
     * Channel tabs
     */
    private TabLayout tabLayout;

    /**
     * Download Badge
     */
    private DownloadBadgeHelper downloadBadge;

    /**
     * Channel Pages
     */
    private ViewPager viewPager;

    /**
     * Adapter for view pager
     */
    private ChannelPagerAdapter pagerAdapter;


    /**
     * Built as a HomeLayoutController and also handed out by getHeaderController, so the presenter
     * and this view drive the same header state.
     */
    private HeaderVisibility headerController;

    /**
     * Host for the view, which in turn holds refs to parent fragment and activity
     */
    private Host host;
    private TextView titleView;
    /**
     * Bound to the main looper, so runnables passed to post and postDelayed run on the UI thread
     * whichever thread queues them.
     */
    private Handler handler;
    private ViewGroup bottomAdContainer;

    /**
     * Ad View holder listener
     */
    private FeedViewHolder.FeedViewHolderHost adListener = new FeedViewHolder.FeedViewHolderHost(){

        @Override
        public void setAdAt(int position, BaseAd baseAd) {
            // Forwards each loaded ad, with the position the holder reports, to the presenter.
            presenter.onAdLoaded(position, baseAd);
        }

        @Override
        public int getAdPositionAt(int position) {
            return 2;
        }

        @Override
        public int getViewType() {
            return 7;
        }

        @Override
        public void onAdRemoved(int position) {
            presenter.onTabSelected(position);
        }

        @Override
        public int getContainerId() {
            // Id of the child view inside the inflated ad layout that the feed holder fills.
            return R.id.ad_container;
        }

        @Override
        public void setTextAt(int position, String text) {
            // Text requests from the ad holder are routed to the presenter's message display for
            // that position.
            presenter.showMessage(position, text);
        }
    };

    /**
     * The order matters: fields used by setupPager and applyTheme (host, viewPager, tabLayout,
     * titleView, colorScheme) must be assigned before those calls run.
     */
    public ChannelFragmentView(View view, UploaderPresenter presenter, Host host) {
        this.rootView = view;
        this.presenter = presenter;
        this.host = host;
        this.bottomAdContainer = (ViewGroup) rootView.findViewById(R.id.bottom_ad_parent);
        this.titleView = (TextView) rootView.findViewById(R.id.title);
        this.stateView = new ErrorViewHolder(rootView);
        this.colorScheme = new ThemeSettings(rootView.getContext());

        this.tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);

        this.downloadBadge = new DownloadBadgeHelper((SparkButton) view.findViewById(R.id.download_badge_spark_button),
                (TextView) view.findViewById(R.id.download_badge_text_view), null);

        this.viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // Needs viewPager and tabLayout already set, and host must already return a fragment whose
        // child fragment manager is usable.
        this.setupPager();
        view.findViewById(R.id.search).setOnClickListener(this);
        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.web).setOnClickListener(this);
        view.findViewById(R.id.download).setOnClickListener(this);
        // The controller registers its own layout listeners here, so header sizing waits until the
        // root view has been measured.
        this.headerController = new HomeLayoutController(rootView);
        this.handler = new Handler(Looper.getMainLooper());

        // Runs last because it tints titleView, tabLayout, viewPager and the four toolbar icons,
        // all looked up above.
        applyTheme();
    }

    @Override
    public int count() {
        // Returns the bottom ad slot's measured height in pixels, which is 0 before layout or
        // while no ad occupies the slot.
        return bottomAdContainer.getMeasuredHeight();
    }

    private void setupPager() {
        // Page fragments are owned by the host fragment's child manager, so they follow that
        // fragment's lifecycle rather than the activity's.
        pagerAdapter = new ChannelPagerAdapter(host.getHostFragment().getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setPageMargin(AppUtils.dpToPx(14));
        // Fills the 14dp gap between pages with the theme's base background colour so that swiping
        // shows no seam.
        viewPager.setPageMarginDrawable(new ColorDrawable(ATHUtil.resolveColor(getContext(), R.attr.colorBackgroundElevation0)));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Refreshes the page only once a swipe has fully settled, not on every
                // intermediate scroll state.
                if(state == ViewPager.SCROLL_STATE_IDLE) {
                    //settled
                    int currentItem = viewPager.getCurrentItem();
                    // If no fragment is live at the current index, getFragment returns null and
                    // refresh throws; any such exception is swallowed, so the settle is a no-op.
                    try {
                        UploaderPageFragment fragment = (UploaderPageFragment) pagerAdapter.getFragment(currentItem);
                        fragment.refresh();
                    } catch (Exception ex) {
                        //do nothing
                    }
                }
            }
        });

    }

    /**
     * Derives every toolbar colour from the primary colour, so that icons, title and tabs stay
     * legible on it.
     */
    private void applyTheme() {
        Context context = rootView.getContext();
        int bg = colorScheme.primaryColor;
        int accent = colorScheme.accentColor;
        // A light primary yields dark text and a dark primary yields light text, because the text
        // colour is chosen for the opposite background brightness.
        boolean isDark = !ColorUtil.isColorLight(bg);
        int textColor = MaterialValueHelper.getPrimaryTextColor(context, !isDark);
        rootView.findViewById(R.id.toolbar_bg).setBackgroundColor(bg);

        for(int viewId : new int[]{R.id.back_button,R.id.search, R.id.download, R.id.web}) {
            ImageView imageView = (ImageView) rootView.findViewById(viewId);
            // The pressed-state overlay is translucent white on dark toolbars and translucent
            // black on light ones, with transparent normal states.
            VideoderUtils.applyRoundedStateDrawable(imageView, Color.TRANSPARENT, Color.TRANSPARENT, (isDark ? 0x33ffffff : 0x22000000), true);
            TintHelper.setTint(imageView, textColor);
        }

        titleView.setTextColor(textColor);

        //tab layout
        EdgeGlowUtil.setEdgeGlowColor(viewPager, !colorScheme.isDark ? bg : accent);
        // Unselected tab labels use the same text colour at 60% alpha, while the selected label
        // uses it at full strength.
        tabLayout.setTabTextColors(ColorUtil.adjustAlpha(textColor, 0.6f), textColor);
        tabLayout.setSelectedTabIndicatorColor(textColor);
        // Edge glow uses the primary colour on light schemes and the accent colour on dark ones.
        ATH.setTabColorsAuto(context, tabLayout, bg);

    }


    @Override
    public void showLoading() {
        stateView.showLoading();
    }

    @Override
    public void hideLoading() {
        stateView.hideProgress();
    }

    @Override
    public void hideError() {
        stateView.hideAll();
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void showError(String message, String actionText, boolean shouldShowError, int errorType, boolean needToShowReload, String retryText, boolean showReport) {

        // The retry and report listeners are passed only when their flags are set, otherwise null.
        this.stateView.showState(shouldShowError, message, actionText, errorType,
                 needToShowReload ? refreshListener : null,
                 showReport ? reportListener : null
        );
        // A null retryText falls back to the app's standard retry string.
        this.stateView.setRetryText(retryText!=null ? retryText : getContext().getString(R.string.retry));
    }

    @Override
    public void showTabs(List<ChannelTab> tabs, boolean isCached) {
        // Skips resetting the adapter when the tab list is unchanged, which avoids rebuilding the
        // page fragments.
        if(!isSameTabs(pagerAdapter.getTabs(), tabs)) {
            pagerAdapter.setTabs(tabs);
            pagerAdapter.notifyDataSetChanged();
        }
        // With zero or one tab the header is left as it is. isCached is used as the animate flag,
        // so cached tabs appear with an animation and fresh ones jump into place.
        if(tabs.size() > 1) {
            headerController.setHeaderShown(true, isCached);
        }
        // Re-applied because the tab views may have been recreated by setupWithViewPager after the
        // adapter changed.
        ATH.setTabColorsAuto(getContext(), tabLayout, colorScheme.primaryColor);
    }

    /**
     * Compares element by element with equals. For example, [A, B] against an equal [A, B] gives
     * true; [A] against [A, B] gives false on size; one null list and one non-null list give
     * false.
     */
    private boolean isSameTabs(List<ChannelTab> tabs1, List<ChannelTab> tabs2) {
        if(tabs1 == null && tabs2 == null) {
            return true;
        } else if(tabs1 != null && tabs2 == null) {
            return false;
        } else if(tabs1 == null && tabs2 != null) {
            return false;
        } else {
            if(tabs1.size() != tabs2.size()) {
                return false;
            } else {
                for(int i=0; i<tabs1.size(); i++) {
                    if(!tabs1.get(i).equals(tabs2.get(i))) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        // Never animates; any running height animation is cancelled by the controller first.
        headerController.setHeaderShown(visible, false);
    }

    @Override
    public Context getContext() {
        // Returns the host activity rather than the root view's context, so resource and theme
        // lookups go through the activity.
        return host.getHostActivity();
    }

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void registerDownloadBadge() {
        downloadBadge.register();
    }

    @Override
    public void unregisterDownloadBadge() {
        downloadBadge.unregister();
    }

    @Override
    public HeaderVisibility getHeaderController() {
        return headerController;
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view id fall through and do nothing.
        switch (view.getId()) {
            case R.id.search:
                presenter.openSearch();
                break;
            case R.id.download:
                presenter.openDownloads();
                break;
            case R.id.web:
                presenter.openBrowser();
                break;
            case R.id.back_button:
                presenter.goBack();
                break;
        }
    }

    @Override
    public int getCurrentTabIndex() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void setCurrentTab(int index, boolean smoothScroll) {
        viewPager.setCurrentItem(index, smoothScroll);
    }

    @Override
    public int getSelectedTabIndex() {
        // Returns the same value as getCurrentTabIndex: the pager's current item.
        return viewPager.getCurrentItem();
    }

    @Nullable
    @Override
    public LinearLayoutManager getLayoutManager(int adPosition) {
        // The argument is used as a page index. The method returns null when no adapter exists, no
        // fragment is live at that index, or the fragment has no page view yet.
        if(pagerAdapter != null) {
            UploaderPageFragment pageFragment = (UploaderPageFragment) pagerAdapter.getFragment(adPosition);
            if(pageFragment != null) {
                UploaderPageView pageView = pageFragment.getPageView();
                if(pageView != null) {
                    return pageView.getLayoutManager();
                }
            }
        }
        return null;
    }

    @Override
    public void onScrollToTop() {
        if(pagerAdapter != null) {
            // Only the visible page is scrolled; pages kept offscreen keep their scroll position.
            UploaderPageFragment pageFragment = (UploaderPageFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
            if(pageFragment != null) {
                final UploaderPageView fragmentView = pageFragment.getPageView();
                if(fragmentView != null) {
                    fragmentView.scrollToPosition(0, false);
                    // Slides the toolbar and tabs back into view, so the header is visible at the
                    // top of the list.
                    headerController.setTabLayoutShown(true);
                }
            }
        }
    }

    @Override
    public void showBottomAd(BaseAd ad) {
        // Inflated without attaching, so AdShowHelper decides how the holder's view is added to
        // the bottom container.
        FeedViewHolder holder = new FeedViewHolder(LayoutInflater.from(rootView.getContext()).inflate(R.layout.item_ad_home_bottom, this.bottomAdContainer, false), adListener);
        // Requires a BannerAd; any other BaseAd subtype makes this cast throw ClassCastException.
        AdShowHelper.attachToGroup(holder, this.bottomAdContainer, ((BannerAd) ad));
    }

    @Override
    public void postDelayed(Runnable runnable, long delay) {
        // Uses the same main-thread handler as post; the delay is in milliseconds.
        handler.postDelayed(runnable, delay);
    }
}
