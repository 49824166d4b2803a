/*
 * Binds a preference list screen to its presenter. The constructor looks up the toolbar views and
 * builds a RecyclerView whose adapter reads its items from the presenter. It then hands that
 * adapter back to the presenter and tints the toolbar from the current theme. Toolbar button
 * clicks and row taps are forwarded to the presenter, while the presenter drives the view through
 * the title, loading, scrolling, tooltip and status bar calls. When a row inflates the preset
 * colors layout, a horizontal strip of theme presets is built, and the preset matching the current
 * primary and accent colors is checked and scrolled into view.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.preferences.ThemeItem;
import com.welrabex.videoderbeta.fragments.preferences.ThemePickerViewHolder;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.view.adapter.DividerDecoration;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.view.adapter.PreferenceAdapter;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.view.adapter.SectionSpacingDecoration;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.holders.FrameViewHolder;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.holders.PreferenceViewHolder;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.PreferencePresenter;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.adapter.AdapterItem;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.ui.animation.ErrorViewHolder;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import minelio.norderia.com.internal.AppUtils;
import com.crashlytics.android.Crashlytics;
import com.kabouzeid.appthemehelper.ATH;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.color.MaterialColor;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.evrolix.simpletutorialtooltip.Tooltip;

public class PreferenceViewImpl implements View.OnClickListener,
        PreferenceView, FrameViewHolder.OnInflatedListener, PreferenceViewHolder.OnItemClickListener {

    private ErrorViewHolder toolbarHelper;
    private ImageView backButton, searchButton;
    private TextView titleView;
    private PreferencePresenter presenter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PreferenceAdapter adapter;
    private ActivityProvider activityProvider;
    private Handler handler;
    private View rootView;

    /**
     * activityProvider is stored before anything calls getContext, because getContext reads the
     * activity from it. The same instance is passed to the adapter as both the row click listener
     * and the inflation listener, so adapter events come back here.
     */
    public PreferenceViewImpl(@NonNull PreferencePresenter presenter, @NonNull View rootView, @NonNull ActivityProvider activityProvider) {
        this.presenter = presenter;
        this.activityProvider = activityProvider;
        this.rootView = rootView;

        backButton = rootView.findViewById(R.id.back_button);
        searchButton = rootView.findViewById(R.id.search_button);
        titleView = rootView.findViewById(R.id.title);
        toolbarHelper = new ErrorViewHolder(rootView);

        recyclerView = rootView.findViewById(R.id.recycler_view);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getContext());
        adapter = new PreferenceAdapter(this.presenter.getAdapter(), layoutManager, getContext(), this, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SectionSpacingDecoration());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setupDivider(recyclerView);
        // The presenter supplied the item source a few lines above and now receives the built
        // RecyclerView adapter in return.
        this.presenter.setAdapter(adapter);

        // The handler is bound to the main looper, so work posted through runDelayed or
        // runOnUiThread runs on the UI thread whichever thread posts it.
        handler = new Handler(Looper.getMainLooper());
        applyThemeColors(rootView);
    }

    /**
     * Builds a flat rectangle one dp tall. DividerDecoration uses its intrinsic height both as the
     * gap reserved under each row and as the thickness of the drawn line.
     */
    private void setupDivider(RecyclerView recyclerView) {
        RectShape rectShape = new RectShape();
        final ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);
        shapeDrawable.setIntrinsicHeight(AppUtils.dpToPx(1.0F));
        final Paint paint = shapeDrawable.getPaint();
        // 0xff202020 is used when ThemeStore.isDark is true, otherwise 0xffefefef.
        paint.setColor(ThemeStore.isDark(getContext()) ? 0xff202020 : 0xffefefef);
        recyclerView.addItemDecoration(new DividerDecoration(shapeDrawable));
    }

    /**
     * Paints the toolbar background with the theme primary color. It chooses icon and title colors
     * from whether that color is light, so they contrast with it, and picks the button ripples
     * from the same darkness test.
     */
    private void applyThemeColors(View rootView) {

        final int primaryColor = ThemeStore.primaryColor(getContext());
        final boolean isPrimaryColorDark = !ColorUtil.isColorLight(primaryColor);

        rootView.findViewById(R.id.toolbar_bg).setBackgroundColor(primaryColor);

        final int textColor = MaterialValueHelper.getPrimaryTextColor(getContext(), !isPrimaryColorDark);

        TintHelper.setTint(searchButton, textColor);
        TintHelper.setTint(backButton, textColor);
        titleView.setTextColor(textColor);


        VideoderUtils.setBackgroundCompat(searchButton,MaterialValueHelper.getSelectableBackground(getContext(), isPrimaryColorDark, true));
        VideoderUtils.setBackgroundCompat(backButton,MaterialValueHelper.getSelectableBackground(getContext(), isPrimaryColorDark, true));
    }

    @Override
    public Context getContext() {
        return activityProvider.getActivity();
    }

    /**
     * Ids other than the two toolbar buttons are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.back_button:
                presenter.goBack();
                break;
            case R.id.search_button:
                presenter.openSearch();
        }

    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void showLoading() {
        toolbarHelper.showLoading();
    }

    @Override
    public void hideLoading() {
        toolbarHelper.hideProgress();
    }

    @Override
    public void onItemClick(int positon) {
        presenter.openPreference(positon);
    }

    /**
     * Runs inline when already on the main thread, so the call stays synchronous. From any other
     * thread the runnable is posted to the main handler and runs later.
     */
    @Override
    public void runOnUiThread(Runnable runnable) {
        if(Looper.getMainLooper() == Looper.myLooper())
        runnable.run();
        else
        handler.post(runnable);
    }

    @Override
    public void runDelayed(Runnable runnable, long ms) {
        handler.postDelayed(runnable, ms);
    }

    /**
     * The frame holder reports each layout it inflates. Only the preset colors layout needs extra
     * setup here; other ids are ignored.
     */
    @Override
    public void onInflated(int id, View view) {
        if(id == R.layout.layout_preset_colors)
            populatePresets(view);
    }

    /**
     * Waits 600 ms, then walks the adapter from the top and smooth-scrolls to the first item whose
     * preference type equals the given id. After another 400 ms it looks that position up again
     * and plays the row's focus animation if a view is laid out there. If nothing matches, or the
     * row has no view yet, nothing further happens, and exceptions in either step are printed and
     * swallowed.
     */
    @Override
    public void scrollToItem(int viewId) {

        runDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        AdapterItem item = adapter.getItem(i);
                        if (item != null && item.getPreference() != null && item.getPreference().getType() == viewId) {
                            recyclerView.smoothScrollToPosition(i);


                            final int position = i;
                            runDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        View view = layoutManager.findViewByPosition(position);

                                        if (view != null) {

                                            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                                            if (holder != null && holder instanceof PreferenceViewHolder) {
                                                ((PreferenceViewHolder) holder).playFocusAnimation();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, 400);
                            // Stops at the first match, so only one scroll and one animation are
                            // scheduled.
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, 600);


    }

    /**
     * Presets offered on light themes. Each pairs an id with two colors, and populatePresets
     * checks the one whose background and border colors equal the current primary and accent
     * colors.
     */
    public static final ThemeItem[] MATERIAL_PRESETS = {
            // red
            new ThemeItem("red_900_blue_800", MaterialColor.Red._900.getAsColor(), MaterialColor.Blue._800.getAsColor()),
            // blue grey
            new ThemeItem("blue_grey_600_custom", MaterialColor.BlueGrey._600.getAsColor(), 0xffa76523),
            // blue
            new ThemeItem("blue_800_green_500", MaterialColor.Blue._800.getAsColor(), MaterialColor.Green._500.getAsColor()),
            // grey
            new ThemeItem("grey_900_blue_grey_500", MaterialColor.Grey._900.getAsColor(), MaterialColor.BlueGrey._500.getAsColor()),
            // cyan
            new ThemeItem("cyan_900_pink_a700", MaterialColor.Cyan._900.getAsColor(), MaterialColor.Pink._A700.getAsColor()),
            // brown
            new ThemeItem("brown_600_cyan_700", MaterialColor.Brown._600.getAsColor(), MaterialColor.Cyan._700.getAsColor())
    };

    /**
     * Presets offered when ThemeStore reports a dark theme; all four share the same first color
     * and differ only in the second.
     */
    public static final ThemeItem[] DARK_PRESETS = {
            new ThemeItem("dark_grey_neon_green", 0xff181818, 0xff3ed621),
            new ThemeItem("dark_grey_neon_red", 0xff181818, 0xffc6172f),
            new ThemeItem("dark_grey_neon_blue", 0xff181818, 0xff1e2fd4),
            new ThemeItem("dark_grey_neon_bgr", 0xff181818, 0xff5e9bf0),

    };
    /**
     * Called when a row inflates the preset colors layout. The view passed in is either the
     * HorizontalScrollView itself or a view that contains it.
     */
    private void populatePresets(View view) {
        final LinearLayout itemsHouse = view.findViewById(R.id.presets_items_house);

        final HorizontalScrollView scrollView = view instanceof HorizontalScrollView ? (HorizontalScrollView) view :
                view.findViewById(R.id.presets_scroll_view);
        // Clearing first keeps a rebuild from appending a second set of presets.
        itemsHouse.removeAllViews();

        final LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        boolean isDark = ThemeStore.isDark(getContext());
        // DARK_PRESETS is used when ThemeStore.isDark is true, MATERIAL_PRESETS otherwise.
        ThemeItem[] colors = ThemeStore.isDark(getContext()) ? DARK_PRESETS : MATERIAL_PRESETS;


        final int primary = ThemeStore.primaryColor(getContext());
        final int accent = ThemeStore.accentColor(getContext());
        boolean shouldScroll = false;
        // position stays -1 when no preset matches the current colors. If several match, the last
        // one wins, because the loop keeps overwriting it.
        int position = -1;
        for (int i = 0; i < colors.length; i++) {
            // Each holder gets its index and the container to place its view in. Selecting a
            // preset saves the current horizontal offset before the presenter receives the theme,
            // so the next build of the strip can restore that offset.
            ThemePickerViewHolder holder = new ThemePickerViewHolder(i, isDark, colors[i],
                    inflater, itemsHouse, new ThemePickerViewHolder.ThemeSelectListener() {
                @Override
                public void onThemeSelected(ThemeItem theme) {
                    AppPreferences.setSettingsThemeScrollX(scrollView.getScrollX());
                    presenter.setCallback(theme);
                }
            });

            if (colors[i].getBorderColor() == accent && colors[i].getBackgroundColor() == primary) {
                holder.setChecked(true);
                position = i;
                shouldScroll = true;
            } else
                holder.setChecked(false);
        }
        final int pos = position;

        // The scroll is posted so it runs after the strip is laid out, when the measured width and
        // child positions are known. With no checked preset nothing is scrolled, and any saved
        // offset stays stored.
        if (shouldScroll)
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // restore the saved scroll offset, else bring the checked preset into view
                        int scrollX = AppPreferences.getSettingsThemeScrollX();
                        // A saved offset is applied once and then reset to -1, so later builds
                        // fall back to revealing the checked preset.
                        if (scrollX >= 0) {
                            scrollView.setHorizontalScrollBarEnabled(false);
                            scrollView.scrollTo(scrollX, 0);
                            scrollView.setHorizontalScrollBarEnabled(true);
                            AppPreferences.setSettingsThemeScrollX(-1);
                        } else {
                            if (pos >= 0 && pos < itemsHouse.getChildCount()) {
                                scrollView.setHorizontalScrollBarEnabled(true);
                                // Places the checked preset's left edge 60 dp short of the
                                // viewport's right edge. For example, with a left of 2000 px, a
                                // width of 1080 px and 60 dp as 180 px, scrollTo gets 2000 - 900 =
                                // 1100 and the preset starts at x 900. HorizontalScrollView clamps
                                // targets outside its range, such as the negative values produced
                                // for early presets.
                                scrollView.scrollTo(itemsHouse.getChildAt(pos).getLeft() -
                                        (scrollView.getMeasuredWidth() - AppUtils.dpToPx(60.0F)), 0);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
            });

    }

    /**
     * Disabling keeps a 1 ms change duration rather than removing the animator, so change
     * animations finish almost at once.
     */
    @Override
    public void setAnimationsEnabled(boolean animationsEnabled) {
        recyclerView.getItemAnimator().setChangeDuration(animationsEnabled ? 200 : 1);
    }

    /**
     * Shows the tooltip only when a holder is bound for that adapter position;
     * findViewHolderForAdapterPosition returns null for rows not laid out, and then nothing
     * happens. rootView must be a ViewGroup for the parent cast to succeed. The text width is
     * capped at the screen width minus 58 dp, and the tooltip hides itself after 7 s.
     */
    @Override
    public void showTooltip(int adapterPosition, String s) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(adapterPosition);

        if (holder != null) {
            View view = holder.itemView;

            Tooltip tooltip = new Tooltip.TooltipBuilder(getContext())
                    .setAnchorView(view)
                    .setGravity(3)

                    .setParent((ViewGroup) rootView)
                    .setShowDelay(500L)
                    .setAutoDismissDelay(7000L)
                    .setBackgroundColorRes(R.color.default_day_accent_color)
                    .setText(R.string.custom_colors_tooltip_content)
                    .setMaxTextWidth((int) AppUtils.getScreenWidth(view.getContext()) - AppUtils.dpToPx(58.0F))
                    .build();

            new com.evrolix.simpletutorialtooltip.TooltipTrigger
                    .TriggerBuilder(view.getContext(), tooltip)
                    .withKey(6)
                    .getTrigger().show(view.getContext());
        }


    }

    /**
     * The primary color is darkened before it is applied, so the status bar sits one shade darker
     * than the toolbar below it.
     */
    @Override
    public void applyStatusBarColor() {
        // The status bar color is derived from ThemeStore.primaryColor of the activity, the same value the toolbar
        // background uses.
        ATH.setStatusbarColor(activityProvider.getActivity().getWindow(),
                ColorUtil.darkenColor(ThemeStore.primaryColor(activityProvider.getActivity()))
        );
    }

}
