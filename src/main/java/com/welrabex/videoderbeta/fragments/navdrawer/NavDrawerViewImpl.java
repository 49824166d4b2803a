/*
 * Drives the navigation drawer of the main activity. The constructor looks up the drawer's views,
 * feeds a RecyclerView from a DrawerAdapter built on the presenter's data source, applies theme
 * colors and hands itself to a new NavDrawerPresenterImpl. User input is forwarded to the
 * presenter: footer clicks, drawer open and close, the day/night switch and item taps. The
 * presenter calls back into the NavDrawerView methods here to update the header, update button,
 * app name and share tooltip. onResume and onPause are relayed to the presenter, which reloads the
 * drawer on resume.
 */
package com.welrabex.videoderbeta.fragments.navdrawer;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.navdrawer.model.UpdateButtonViewModel;
import com.welrabex.videoderbeta.fragments.navdrawer.presenter.NavDrawerPresenter;
import com.welrabex.videoderbeta.fragments.navdrawer.presenter.NavDrawerPresenterImpl;
import com.welrabex.videoderbeta.fragments.navdrawer.view.DayNightSwitchController;
import com.welrabex.videoderbeta.fragments.navdrawer.view.NavDrawerView;
import com.welrabex.videoderbeta.fragments.navdrawer.view.list.DrawerAdapter;
import com.welrabex.videoderbeta.fragments.navdrawer.view.list.DrawerItemDecoration;
import com.welrabex.videoderbeta.fragments.navdrawer.view.list.DrawerItemViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.ui.animation.ConsumeTouchListener;
import com.crashlytics.android.Crashlytics;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.evrolix.simpletutorialtooltip.Tooltip;

public class NavDrawerViewImpl implements View.OnClickListener,
        DayNightSwitchController.DayNightListener,
        DrawerItemViewHolder.ItemClickListener,
        NavDrawerView {

    private Context context;
    private MainView host;
    private NavDrawerPresenter presenter;

    private View rootView;
    private TextView appNameView;
    private ImageView premiumWatermark;
    private View whatsNewView;
    private TextView checkUpdateView;
    private TextView appVersionView;
    private RecyclerView recyclerView;
    private View contactSupportView;
    private DayNightSwitchController headerView;

    private DrawerLayout drawerLayout;
    private LinearLayoutManager layoutManager;

    private DrawerAdapter drawerAdapter;

    /**
     * Cached by applyThemeColors and read by showUpdateButton for the plain and highlighted states
     * of the update button.
     */
    private int secondaryTextColor;
    private int accentColor;

    /**
     * The activity is cast to MainView, so an activity that doesn't implement it throws
     * ClassCastException here.
     */
    public NavDrawerViewImpl(Activity activity) {
        this.host = (MainView) activity;
        this.context = activity;
        this.presenter = new NavDrawerPresenterImpl();

        // Views are found under the activity's content root; only recyclerView is looked up inside
        // the drawer panel itself.
        View root = activity.findViewById(android.R.id.content);
        this.rootView = root.findViewById(R.id.nav_drawer);
        this.appNameView = (TextView) root.findViewById(R.id.app_name);
        this.premiumWatermark = (ImageView) root.findViewById(R.id.premium_watermark);
        this.whatsNewView = root.findViewById(R.id.whats_new);
        this.checkUpdateView = (TextView) root.findViewById(R.id.check_for_update);
        this.appVersionView = (TextView) root.findViewById(R.id.app_version);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        this.contactSupportView = root.findViewById(R.id.contact_support_button);
        this.drawerLayout = (DrawerLayout) root.findViewById(R.id.drawer_layout);
        this.headerView = new DayNightSwitchController(root, this);

        layoutManager = new LinearLayoutManager(activity);
        // The adapter reads from the presenter's data source, which exists as soon as the
        // presenter is constructed, before setView binds it.
        drawerAdapter = new DrawerAdapter(presenter.getDataSource(),
                layoutManager, activity, this);

        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(drawerAdapter);
        this.recyclerView.addItemDecoration(new DrawerItemDecoration());

        // Needs recyclerView and contactSupportView already assigned, since it colors them. It
        // also fills the colors that showUpdateButton reads.
        applyThemeColors(root);

        // Must come after drawerLayout and the adapter are set. setView calls back getAdapter,
        // getViewContext and isOpen to build and bind the first items.
        presenter.setView(this);

        // The presenter uses these events to hide the keyboard, scroll back to the top, toggle the
        // like badge and possibly show the share tooltip.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                presenter.onDrawerClosed();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                presenter.onDrawerOpened();
            }
        });

        whatsNewView.setOnClickListener(NavDrawerViewImpl.this);
        checkUpdateView.setOnClickListener(NavDrawerViewImpl.this);
        contactSupportView.setOnClickListener(NavDrawerViewImpl.this);

        // The scrim is shown only on API 21 and newer. On older versions it is INVISIBLE, which
        // still keeps its space in the layout.
        root.findViewById(R.id.drawer_statusbar_scrim).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? View.VISIBLE : View.INVISIBLE);
        root.findViewById(R.id.nav_drawer).setOnTouchListener(new ConsumeTouchListener());
    }

    @Override
    public void setPadding(int left, int right, int top, int bottom) {
        // The top inset is not applied as padding; it becomes the scrim's height below, while the
        // left, right and bottom insets pad the drawer directly.
        rootView.setPadding(left, 0, right, bottom);

        // the status bar scrim takes the top inset
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning the current constraints keeps all the others intact, so applyTo changes only the
        // scrim height. rootView must be a ConstraintLayout for these casts to succeed.
        constraintSet.clone((ConstraintLayout) rootView);
        constraintSet.constrainHeight(R.id.drawer_statusbar_scrim, top);
        constraintSet.applyTo((ConstraintLayout) rootView);
    }

    /**
     * The edge glow uses the accent color on a dark theme and the primary color otherwise.
     */
    private void applyThemeColors(View root) {
        int accentColor = ThemeStore.accentColor(context);
        int decorColor = ThemeStore.primaryColor(context);
        boolean decorAvailable = ThemeStore.isDark(context);

        TintHelper.setTint((ImageView) root.findViewById(R.id.app_icon_bg),
                ATHUtil.resolveColor(context, R.attr.dividerBackgroundElevation3));
        ((TextView) contactSupportView).setTextColor(accentColor);
        EdgeGlowUtil.setEdgeGlowColor(recyclerView, decorAvailable ? accentColor : decorColor);

        // Kept in fields because the update button's text color changes with its state long after
        // construction.
        this.secondaryTextColor = ATHUtil.resolveColor(context, android.R.attr.textColorSecondary);
        this.accentColor = accentColor;
    }

    // mvp view methods
    @Override
    public void onResume() {
        presenter.onResume();
    }

    @Override
    public void onPause() {
        presenter.onPause();
    }

    @Override
    public void open() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void close() {
        // Exceptions from closeDrawers are swallowed, so callers see no failure from closing.
        try {
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public MainView getMainView() {
        return host;
    }

    @Override
    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * Returns true only when it actually closed the drawer; when the drawer is already closed it
     * does nothing and returns false.
     */
    @Override
    public boolean closeIfOpen() {
        if (isOpen()) {
            drawerLayout.closeDrawers();
            return true;
        }
        return false;
    }

    @Override
    public void setAppVersion(String version) {
        appVersionView.setText(version);
    }

    @Override
    public boolean isOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public Context getViewContext() {
        return context;
    }

    @Override
    public void setNightMode(boolean nightMode) {
        headerView.setNightMode(nightMode);
    }

    @Override
    public FeedAdapter getAdapter() {
        return drawerAdapter;
    }

    /**
     * Called by DayNightSwitchController when the header switch changes; the presenter then
     * changes the app theme.
     */
    @Override
    public void onDayNightChanged(boolean nightMode) {
        presenter.setNightMode(nightMode);
    }

    @Override
    public void onClick(View view) {
        // Only the three views registered in the constructor reach this switch; any other id has
        // no effect.
        switch (view.getId()) {
            case R.id.contact_support_button:
                presenter.onContactSupportClicked();
                break;
            case R.id.whats_new:
                presenter.onWhatsNewClicked();
                break;
            case R.id.check_for_update:
                // The tag holds the model last passed to showUpdateButton, so the presenter acts
                // on the state currently displayed.
                presenter.onUpdateClicked((UpdateButtonViewModel) checkUpdateView.getTag());
                break;
        }
    }

    /**
     * Maps a drawer item id to its bound holder in three steps. The data source gives the adapter
     * position, the layout manager gives the view at that position, and the RecyclerView gives
     * that view's holder. Returns null when the id is absent, or when the row isn't laid out,
     * because findViewByPosition then yields null.
     */
    private DrawerItemViewHolder findItemViewHolder(int id) {
        int index = presenter.getDataSource().findPositionById(id);
        // -99 means the item is not in the list
        if (index != -99) {
            View view = layoutManager.findViewByPosition(index);
            if (view != null) {
                DrawerItemViewHolder holder = (DrawerItemViewHolder) recyclerView.findContainingViewHolder(view);

                if (holder != null) {
                    return holder;
                }
            }
        }
        return null;
    }

    /**
     * Anchors a tooltip to the share item's icon; if that row isn't laid out, nothing is shown.
     * Failures are printed and reported to Crashlytics instead of propagating.
     */
    @Override
    public void showShareTooltip() {
        try {
            // 4 is the share item
            DrawerItemViewHolder itemViewHolder = findItemViewHolder(4);
            if (itemViewHolder != null) {
                View view = itemViewHolder.getIcon();
                // Both casts rely on context being the activity from the constructor, which also
                // implements MainView.
                Tooltip tooltip = ((MainView) getViewContext()).getTutorialTooltips().createShareTooltip((ViewGroup) ((Activity)getViewContext()).findViewById(android.R.id.content), view);
                if (tooltip != null) {
                    tooltip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tooltip.dismiss();
                            // The position is looked up again at click time, so the tap still
                            // reaches the share item if the list changed while the tooltip was up.
                            // Tapping the tooltip then acts like tapping that item.
                            int index = presenter.getDataSource().findPositionById(4);
                            if (index != -99) {
                                presenter.onItemClicked(index);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Item taps go to the presenter by adapter position; the presenter maps the position to an
     * item id.
     */
    @Override
    public void onItemClicked(int position) {
        presenter.onItemClicked(position);
    }

    @Override
    public void showUpdateButton(UpdateButtonViewModel model) {
        // Types 1 to 4 set the label, color and clickability. Any other type leaves the button's
        // look unchanged.
        switch (model.getType()) {
            case 1: {
                // check for update
                checkUpdateView.setText(R.string.check_for_update);
                checkUpdateView.setTextColor(secondaryTextColor);
                checkUpdateView.setClickable(true);
                break;
            }
            case 2: {
                // update available
                checkUpdateView.setText(R.string.update_available);
                checkUpdateView.setTextColor(accentColor);
                checkUpdateView.setClickable(true);
                break;
            }
            case 3: {
                // update downloading
                checkUpdateView.setText(R.string.downloading_update);
                checkUpdateView.setTextColor(accentColor);
                // Not clickable while downloading, so taps don't reach onClick in this state.
                checkUpdateView.setClickable(false);
                break;
            }
            case 4: {
                // update ready to install
                checkUpdateView.setText(R.string.update_ready_nav);
                checkUpdateView.setTextColor(accentColor);
                checkUpdateView.setClickable(true);
                break;
            }
        }
        // Set for every type, including unrecognised ones; onClick reads it back.
        checkUpdateView.setTag(model);
    }

    @Override
    public void setPremiumWatermarkVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden watermark takes no space.
        premiumWatermark.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAppName(String appName) {
        appNameView.setText(appName);
    }

    @Override
    public NavDrawerPresenter getPresenter() {
        return presenter;
    }

    @Override
    public boolean isDrawerOpen() {
        return isOpen();
    }
}
