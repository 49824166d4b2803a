/*
 * Shows the user's queued downloads in a panel that drags between a full list and a small counter
 * bubble. From it the user can pick one preferred format, remove or restore items, clear the list
 * or start the downloads. The list is copied from host.getSettings(), and dataObserver's onResult
 * reloads it when settings change, then refreshes the bubble and title texts and re-checks the
 * format radio button. DraggablePanelController turns the drag offset (0 expanded, 1 minimized)
 * into circle scale, colours, alphas and translations. QualityOptionsController makes two radio
 * groups act as one and writes the chosen format back to settings. host is set in onAttach and
 * must exist before onCreateView, which reads the toolbar height before building the controllers
 * that need it.
 */
package com.welrabex.videoderbeta.fragments.bubble;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.adapter.DownloadOptionsAdapter;
import com.welrabex.videoderbeta.base.DualCallback;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.base.NamedCallback;
import com.welrabex.videoderbeta.download.DownloadDialog;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.model.download.DownloadFormat;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;
import com.welrabex.videoderbeta.ui.animation.ConsumeTouchListener;
import com.welrabex.videoderbeta.ui.animation.HideOnAnimationEnd;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.github.pedrovgs.DraggableView;
import com.h6ah4i.android.widget.advrecyclerviewcustom.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerviewcustom.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerviewcustom.touchguard.RecyclerViewTouchActionGuardManager;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.common.prefs.BorderCircleView;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.evrolix.simpletutorialtooltip.Tooltip;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.Media;

import java.util.ArrayList;

/**
 * Added as a child fragment whose tag equals the observer name; the activity must implement
 * MainView.
 */
public class SelectionFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private DownloadOptionsAdapter adapter;
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewSwipeManager swipeManager;
    private RecyclerViewTouchActionGuardManager touchGuardManager;
    private DraggablePanelController panelController;
    private MainView host;
    private Handler uiHandler;
    /**
     * Starts as a copy of the settings' download list. After setupViews hands it to the adapter,
     * it is changed in place (clear/addAll, add at index) rather than replaced.
     */
    private ArrayList<PreferredDownload> selectedDownloads = new ArrayList<>();
    private RelativeLayout mainLayout;
    private View undoBar;
    /**
     * Pending 3-second auto-hide of the undo bar, replaced each time the bar is shown.
     */
    private UndoHideTask hideUndoTask;
    /**
     * Pending delayed saveToDisk call. onPause cancels it and onResume reschedules it if it was
     * cancelled.
     */
    private DelayedHideTask delayedHideTask;
    private QualityOptionsController qualityOptions;
    /**
     * Action bar height in pixels from readToolbarHeight. It sizes the minimized circle and the
     * panel's horizontal scale.
     */
    private int toolbarHeight;
    private Tooltip tooltip;
    /**
     * Set once a dismissal animation starts, by hideFragment or hidePanelAnimated. After that,
     * refreshOptionsPanel, a second hideFragment fade and hidePanelAnimated do nothing.
     */
    private boolean isDismissed = false;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A dy of 0 changes nothing, so the header, the row selection and the undo bar stay as
            // they are.
            if (dy == 0) return;
            // Moves the options header up with the scroll, clamped between 0 and minus the
            // sub-house height. Example with a 120 px sub-house sitting at -30: dy 50 gives -80,
            // dy 150 gives -180 clamped to -120, and dy -200 gives 170 clamped to 0.
            qualityOptions.globalOptionsHouse.setTranslationY(Math.min(0, Math.max(-qualityOptions.subHouse.getMeasuredHeight(), qualityOptions.globalOptionsHouse.getTranslationY() - dy)));
            // Any real scroll clears the adapter's selected row and fades out the undo bar, so the
            // undo offer does not outlive the scroll.
            resetSelectedPosition();
            setUndoVisible(false, true);
        }
    };
    /**
     * When false, the next onResult skips reloading selectedDownloads because the list was already
     * edited here (update or undo), then sets itself back to true. It starts true so that changes
     * made elsewhere reload the list.
     */
    private boolean suppressUpdate = true;
    private DownloadOptionsAdapter.DownloadActionListener adapterListener = new DownloadOptionsAdapter.DownloadActionListener() {
        @Override
        public void onDownloadRemoved(PreferredDownload download, int position) {
            ((TextView) undoBar.findViewById(R.id.text)).setText(R.string.snack_bar_text_item_removed);
            ((TextView) undoBar.findViewById(R.id.button)).setText(R.string.undo);
            // Each removal installs a new listener holding that download and its index, so the
            // undo button restores only the most recent removal.
            undoBar.findViewById(R.id.button).setOnClickListener(new UndoClickListener(download, position));
            setUndoVisible(true, true);
        }

        @Override
        public void onMediaClick(Media media) {
            // Shrinks the panel to its bubble before the host opens the media detail.
            panelController.draggableView.minimize();

            host.showMediaDetail(new MediaDetailResult(media, "selection_detail"));
        }

        @Override
        public void onDownloadUpdated(PreferredDownload download, int position) {
            // Marks this change as local so onResult keeps the current list instead of reloading
            // it.
            suppressUpdate = false;
            host.getSettings().removeDownload(download, true);
        }
    };
    /**
     * This name is also the observer key in removeObserver, the fragment tag in
     * removeChildFragment and the onFragmentVisibilityChanged key, so all of them must stay identical.
     */
    public NamedCallback dataObserver = new NamedCallback() {
        @Override
        public String getName() {
            return "Fragment_Details_Selection_New";
        }

        // Only a change that came from elsewhere reloads the list and restarts the delayed save; a
        // local change just resets suppressUpdate. In both cases the count texts, the bubble pop
        // animation and the format radio button are refreshed.
        @Override
        public void onResult(Object result) {
            if (suppressUpdate) {
                // Clears and refills the existing list instead of assigning a new one, since this
                // list object is the one handed to the adapter in setupViews.
                selectedDownloads.clear();
                selectedDownloads.addAll(host.getSettings().getDownloads());
                adapter.notifyDataSetChanged();
                // Restarts the 1-second timer, so a burst of changes within a second leads to a
                // single saveToDisk call.
                scheduleAutoHide();
            } else suppressUpdate = true;
            panelController.updateSelectedCountText();
            panelController.animateTitle();
            qualityOptions.syncCheckedOption();
        }
    };

    /**
     * The arguments bundle carries no values.
     */
    public static SelectionFragment newInstance() {
        SelectionFragment fragment = new SelectionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Main-looper handler that hidePanelAnimated uses to remove the fragment after its shrink
        // animations.
        uiHandler = new Handler(Looper.getMainLooper());
        getArguments();
    }

    /**
     * Resolves the actionBarSize theme attribute to pixels; the read falls back to -1 if the
     * attribute gives no dimension. It must run before setupViews, whose controllers use
     * toolbarHeight.
     */
    void readToolbarHeight() {
        TypedValue tv = new TypedValue();
        int actionBarSize = 0;

        final int[] abSzAttr;

        abSzAttr = new int[]{R.attr.actionBarSize};

        final TypedArray a = getActivity().obtainStyledAttributes(tv.data, abSzAttr);
        actionBarSize = a.getDimensionPixelSize(0, -1);
        // The TypedArray must be recycled once the value is read.
        a.recycle();
        this.toolbarHeight = actionBarSize;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_selection, container, false);
        // Order matters: DraggablePanelController, created inside setupViews, reads toolbarHeight.
        readToolbarHeight();
        setupViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Colours are applied once the view exists, since applyThemeColors looks up children of
        // the given view.
        applyThemeColors(view);
    }

    /**
     * Needs host from onAttach and the inflated rootView. It builds the list from a fresh copy of
     * the settings' downloads and wraps the adapter for swiping. The two controllers are created
     * last because they look up views in rootView and use adapter.
     */
    private void setupViews() {
        undoBar = rootView.findViewById(R.id.undo_delete);
        // Starts hidden without animation; no auto-hide timer is posted because visible is false.
        setUndoVisible(false, false);
        selectedDownloads = new ArrayList<>();
        selectedDownloads.addAll(host.getSettings().getDownloads());
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.main);
        mainLayout.setLayoutParams(mainLayout.getLayoutParams());
        mainLayout.setOnTouchListener(new ConsumeTouchListener());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        EdgeGlowUtil.setEdgeGlowColor(recyclerView);


        recyclerView.addOnScrollListener(scrollListener);


        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);


        touchGuardManager = new RecyclerViewTouchActionGuardManager();
        touchGuardManager.setEnabled(true);
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        swipeManager = new RecyclerViewSwipeManager();

        // adapterListener receives removal, media click and update events from the rows.
        adapter = new DownloadOptionsAdapter(getActivity(), selectedDownloads, host, adapterListener);


        // The RecyclerView gets the swipe-wrapped adapter, while this class sends its
        // notifications to the inner adapter.
        wrappedAdapter = swipeManager.createWrappedAdapter(adapter);


        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();
        // Change animations are off, so notifyDataSetChanged and notifyItemChanged rebind rows
        // without cross-fades.
        animator.setSupportsChangeAnimations(false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);
        // The touch guard is attached before the swipe manager.
        touchGuardManager.attachRecyclerView(recyclerView);
        swipeManager.attachRecyclerView(recyclerView);

        rootView.findViewById(R.id.download).setOnClickListener(this);
        rootView.findViewById(R.id.clear_all).setOnClickListener(this);

        panelController = new DraggablePanelController();
        qualityOptions = new QualityOptionsController();

    }

    /**
     * Clears and redraws only when a row is selected, which avoids a full rebind on every scroll
     * event.
     */
    private void resetSelectedPosition() {
        if (adapter.selectedPosition != RecyclerView.NO_POSITION) {
            adapter.selectedPosition = RecyclerView.NO_POSITION;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows or hides the undo bar, either instantly or with a 200 ms fade. Showing restarts the
     * 3-second auto-hide and hiding cancels it. Cancelling only flips a flag, so the posted
     * runnable still runs later but does nothing. Nothing happens once the activity or root view
     * is gone, and any exception is swallowed.
     */
    private void setUndoVisible(boolean visible, boolean animate) {
        try {
            if (getActivity() == null || rootView == null) return;
            if (!animate) {
                undoBar.setAlpha(visible ? 1 : 0);
                undoBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            } else {
                if (visible)
                    undoBar.setVisibility(View.VISIBLE);
                undoBar.animate().alpha(visible ? 1 : 0).setDuration(200).setListener(visible ? null : new HideOnAnimationEnd(undoBar)).start();
            }
            if (hideUndoTask != null) {
                hideUndoTask.cancel();
                hideUndoTask = null;
            }
            if (visible) {
                hideUndoTask = new UndoHideTask();
                rootView.postDelayed(hideUndoTask, 3000);
            }
        } catch (Exception ignored) {
        }
    }

    public void minimizePanel() {
        panelController.draggableView.minimize();
    }

    public boolean isPanelExpanded() {
        // Offset 0 is the fully expanded position; the minimized state is offset 1, the value the
        // layout listener applies for it.
        return (panelController.draggableView.getVerticalDragOffset() == 0);
    }

    public boolean isDismissed() {
        return isDismissed;
    }

    public void refreshOptionsPanel() {
        // Skipped after dismissal, because the bubble is already shrinking away.
        if (!isDismissed())
            panelController.positionHelper.animateTo(host.getBubblePad(), true);
    }

    /**
     * onFragmentVisibilityChanged runs even when already dismissed. The isDismissed check below keeps
     * a second call from starting another fade. The observer is removed only after the 200 ms fade
     * ends.
     */
    private void hideFragment() {
        if (getActivity() == null || rootView == null) return;
        if (!isVisible() || !isAdded()) return;
        host.onFragmentVisibilityChanged(false, true, "Fragment_Details_Selection_New");
        if (isDismissed) return;
        rootView.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs 200 ms later, and the activity check stops the work if the fragment was
                // detached in the meantime. The observer is removed before notifyListeners, so
                // this fragment receives no final onResult.
                super.onAnimationEnd(animation);
                if (getActivity() == null) return;
                host.getSettings().removeListenerById("Fragment_Details_Selection_New");
                host.getSettings().notifyListeners();
                removeChildFragment();
                host.onFragmentVisibilityChanged(false, true, "Fragment_Details_Selection_New");
                host.hideKeyboard();

            }
        }).start();
        // Set right after the fade starts rather than when it ends, so repeat calls during the 200
        // ms stop at the isDismissed check.
        isDismissed = true;
        this.host.trackMainScreen();
    }

    public void togglePanel() {
        // An expanded panel fades the whole fragment out; a minimized bubble shrinks away instead.
        if (panelController.draggableView.getVerticalDragOffset() == 0)
            hideFragment();
        else
            panelController.hidePanelAnimated();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download:
                showDownloadDialog();
                break;
            case R.id.clear_all:
                showClearConfirmation();
                break;
        }
    }

    private void showDownloadDialog() {
        // The dialog gets the settings' own list, not selectedDownloads. On success the list is
        // cleared, listeners are notified and the host is made visible; errors are ignored.
        new DownloadDialog().show(host.getSettings().getDownloads(), (AppCompatActivity) getActivity(), new DualCallback() {
            @Override
            public void onSuccess(Object data) {
                if (getActivity() == null || rootView == null) return;
                host.getSettings().clearAll();
                host.getSettings().notifyListeners();
                host.setVisible(true);
            }

            @Override
            public void onError(Object data) {

            }
        });
    }

    private void showClearConfirmation() {
        // The undo bar is hidden at once, so a pending undo cannot be tapped after the list is
        // cleared.
        setUndoVisible(false, false);
        new MaterialDialog.Builder(getActivity())
                .title(R.string.are_you_sure)
                .content(R.string.cannot_be_undone)
                .positiveText(R.string.clear)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (getActivity() != null && rootView != null)
                            host.getSettings().clearAll();
                        // hideFragment runs even when clearAll was skipped, because it repeats the
                        // attachment checks itself.
                        hideFragment();
                    }
                })
                .build()
                .show();

    }

    /**
     * Looks the fragment up in the parent's child manager, using the observer name as the tag.
     * Nothing happens without a parent fragment, and exceptions from the lookup or the commit are
     * swallowed.
     */
    private void removeChildFragment() {
        try {
            if (getParentFragment() != null) {
                Fragment fragment = getParentFragment().getChildFragmentManager().findFragmentByTag("Fragment_Details_Selection_New");
                if (fragment != null)
                    getParentFragment().getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The posted task saves settings to disk after 1000 ms, and each call cancels the earlier
     * task. Example: three calls 400 ms apart lead to one save, 1 s after the last call.
     */
    private void scheduleAutoHide() {
        if (delayedHideTask != null)
            delayedHideTask.cancel();
        delayedHideTask = new DelayedHideTask();
        rootView.postDelayed(delayedHideTask, 1000);
    }

    @Override
    public void onDetach() {
        // Re-enables the status bar animator unless the large media detail fragment is visible,
        // the same rule onCompletelyMinimized uses.
        if (!host.isFragmentVisible("FragmentMediaDetailLarge")) host.getStatusBarAnimator().setEnabled(true);
        this.host.trackMainScreen();
        // host is cleared here; the delayed tasks and animation-end callbacks check getActivity()
        // before touching it.
        host = null;
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement MainView.
        host = (MainView) activity;
    }

    public boolean collapseIfExpanded() {
        // Returns true only when the panel was expanded and a minimize was started. Otherwise it
        // returns false so the caller can handle the event.
        if (panelController.draggableView.getVerticalDragOffset() == 0) {
            panelController.draggableView.minimize();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // Only sets the flag; onResume sees the flag and posts a new save.
        if (delayedHideTask != null) delayedHideTask.cancel();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the save only if one was pending and then cancelled. A task that already ran,
        // or was never created, is not repeated.
        if (delayedHideTask != null && delayedHideTask.cancelled) scheduleAutoHide();
        this.host.trackMainScreen();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void applyThemeColors(View view) {
        int primaryColor = ThemeStore.primaryColor(getActivity());
        int accentColor = ThemeStore.accentColor(getActivity());

        // A light primary background needs dark title text.
        boolean useDarkTextColor = ColorUtil.isColorLight(primaryColor);

        // A dark accent means the bubble count, coloured below, needs light text.
        boolean useLightAccentColor = !ColorUtil.isColorLight(accentColor);

        //boolean dictating if dark theme
        boolean isDark = ThemeStore.isDark(getActivity());


        //use text color apt to background
        int textColor = MaterialValueHelper.getPrimaryTextColor(getActivity(), useDarkTextColor);

        ((TextView) view.findViewById(R.id.title_text_view)).setTextColor(textColor);
        TintHelper.setTint((ImageView) view.findViewById(R.id.minimize_button), textColor);
        //radio button color
        RadioButton[] checkBoxes = new RadioButton[]{
                (RadioButton) view.findViewById(R.id.option_m4a),
                (RadioButton) view.findViewById(R.id.option_mp3),
                (RadioButton) view.findViewById(R.id.option_1080),
                (RadioButton) view.findViewById(R.id.option_720),
                (RadioButton) view.findViewById(R.id.option_480),
                (RadioButton) view.findViewById(R.id.option_360),
                (RadioButton) view.findViewById(R.id.option_240),
                (RadioButton) view.findViewById(R.id.option_144)
        };
        // Each format option gets the accent tint, adjusted for the dark theme.
        for (RadioButton button : checkBoxes) {
            TintHelper.setTint(button, accentColor, isDark);
        }

        ((TextView) view.findViewById(R.id.clear)).setTextColor(accentColor);
        TintHelper.setTint((ImageView) view.findViewById(R.id.clear_icon), accentColor);
        ((TextView) view.findViewById(R.id.download)).setTextColor(accentColor);


        ((TextView) view.findViewById(R.id.bubble_text_view)).setTextColor(MaterialValueHelper.getPrimaryTextColor(getActivity(), !useLightAccentColor));

        ((TextView) view.findViewById(R.id.undo_delete).findViewById(R.id.button)).setTextColor(-13515786);

        // Darker grey bar on the dark theme, lighter grey on the light theme.
        view.findViewById(R.id.undo_delete).setBackgroundColor(getResources().getColor(isDark ? R.color.md_grey_900 : R.color.md_grey_800));


    }

    /**
     * Moves the panel between its expanded and bubble states. DraggableView reports an offset v
     * from 0 (expanded) to 1 (minimized) to onVerticalPositionChanged. That method scales and
     * recolours the circle, fades the title, bubble and backgrounds, and slides the two houses.
     * The completion callbacks switch touch handling, the status bar and tooltips. It is built in
     * setupViews after toolbarHeight is known.
     */
    private class DraggablePanelController extends com.github.pedrovgs.DraggableViewCallback implements View.OnClickListener {
        private DraggableView draggableView;
        private View bottomHouse, topHouse;
        private TextView titleText;
        private TextView bubbleText;
        /**
         * Diameter that lets the circle, centred near the bubble, reach the top-left corner; set
         * in setupInitialScale.
         */
        private float circleDiameter;
        View topBar;
        private BorderCircleView circleView;
        private View minimizeButton;
        private View minimizedBg;
        /**
         * Scale at which the circle's diameter equals toolbarHeight, which is its size when
         * minimized.
         */
        private float minScaleRatio;
        /**
         * Last circle scale computed in applyScaleProgress.
         */
        float currentScale;
        private BubbleAnimator positionHelper;
        /**
         * Theme primary colour: the circle colour at offset 0 and the top bar colour when
         * maximized.
         */
        private int defaultBackground = ThemeStore.primaryColor(getActivity());
        /**
         * Accent colour the circle blends to at offset 1.
         */
        private int accentColor = ThemeStore.accentColor(getActivity());
        private ArgbEvaluator colorEvaluator = new ArgbEvaluator();

        public DraggablePanelController() {
            draggableView = (DraggableView) rootView.findViewById(R.id.draggable_view);
            // Routes the drag callbacks to this controller.
            draggableView.setImportantCallback(this);
            draggableView.getViewDragHelper().cancel();
            final View disableTouchView = rootView.findViewById(R.id.disable_touch_view);

            positionHelper = new BubbleAnimator(host, draggableView, disableTouchView) {
                @Override
                public void onMarginChanged(int maxBottomMargin) {
                    // Only when fully minimized is the top house moved to the new margin. This
                    // gives the same position applyScaleProgress gives at v = 1.
                    if (draggableView.getVerticalDragOffset() == 1) {

                        topHouse.setTranslationY(bottomHouse.getMeasuredHeight() - maxBottomMargin);
                        minimizedBg.setTranslationY(topHouse.getTranslationY());
                    }
                }
            };
            draggableView.setYTopViewScaleFactor(10000.f);
            draggableView.setClickToMinimizeEnabled(true);
            draggableView.setClickToMaximizeEnabled(true);
            // The horizontal factor is screen width divided by (screen width minus toolbar
            // height). The right margin below is the bubble pad times this factor.
            float xScale = AppUtils.getScreenWidth(getActivity()) / (AppUtils.getScreenWidth(getActivity()) - toolbarHeight);
            draggableView.setXTopViewScaleFactor(xScale);
            draggableView.setTopViewMarginRight((int) (xScale * getResources().getDimension(R.dimen.bubble_pad)));
            // Starts as a bubble; the layout listener below then jumps to that minimized state.
            draggableView.minimizeOnFirstLayout();


            bottomHouse = rootView.findViewById(R.id.actual_bottom_house);
            topHouse = rootView.findViewById(R.id.actual_top_house);
            titleText = (TextView) rootView.findViewById(R.id.title_text_view);
            bubbleText = (TextView) rootView.findViewById(R.id.bubble_text_view);
            minimizeButton = rootView.findViewById(R.id.minimize_button);
            // Starts in the state onVerticalPositionChanged(1f) produces: title and minimize button hidden at alpha 0,
            // minimized background shown.
            minimizeButton.setVisibility(View.GONE);
            minimizeButton.setAlpha(0);
            titleText.setVisibility(View.GONE);
            titleText.setAlpha(0);
            minimizedBg = rootView.findViewById(R.id.minimized_bg);
            minimizedBg.setVisibility(View.VISIBLE);
            minimizedBg.setAlpha(1);
            topBar = rootView.findViewById(R.id.top_bar);

            circleView = (BorderCircleView) rootView.findViewById(R.id.circle_to_scale);


            setupInitialScale();
            // Runs once after the first layout, when sizes are known. It jumps to minimized,
            // applies the v = 1 state and records the resulting scales. It then sets those scales
            // to 0 and animates back to them, so the bubble pops in over about 200 ms.
            draggableView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getActivity() == null || rootView == null) return;
                    draggableView.jumpToMinimized();
                    onVerticalPositionChanged(1f);

                    bubbleText.setVisibility(View.VISIBLE);
                    minimizedBg.setVisibility(View.VISIBLE);
                    // Removed before the animations start, so later layouts do not repeat the
                    // pop-in.
                    VideoderUtils.removeGlobalLayoutListenerCompat(draggableView, this);
                    float bubbleScale = bubbleText.getScaleX();
                    // After onVerticalPositionChanged(1f) the circle's scale is minScaleRatio, so that is the value it
                    // grows back to.
                    float circleScale = circleView.getScaleX();
                    float minimizeBgScale = minimizedBg.getScaleX();

                    bubbleText.setScaleY(0);
                    bubbleText.setScaleX(0);

                    circleView.setScaleY(0);
                    circleView.setScaleX(0);

                    minimizedBg.setScaleY(0);
                    minimizedBg.setScaleX(0);

                    bubbleText.animate().scaleX(bubbleScale).scaleY(bubbleScale).setDuration(220).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            try {
                                // A tooltip is created only once; later pop-ins keep the existing
                                // one.
                                if (getActivity() == null || tooltip != null) return;
                                tooltip = host.getTutorialTooltips().createSelectionsTooltip(((ViewGroup) rootView), minimizedBg);
                            } catch (Exception ignored) {
                            }
                        }
                    }).start();
                    circleView.animate().scaleX(circleScale).scaleY(circleScale).setDuration(200).start();
                    minimizedBg.animate().scaleX(minimizeBgScale).scaleY(minimizeBgScale).setDuration(200).start();
                    // The bubble count is set now rather than waiting for the first onResult.
                    updateSelectedCountText();


                }
            });

        }

        /**
         * Centres the circle half a toolbar height in from the top and from the right margin. At
         * scale 1 its radius reaches the top-left corner (0,0). Example: width 1080, right margin
         * 40 and toolbar 168 give pad 84, cx 956 and cy 84. That makes the diameter about 1919 and
         * minScaleRatio about 0.0875, so the minimized circle is 168 px wide.
         */
        private void setupInitialScale() {
            float pad = (float) (0.5 * toolbarHeight);
            // positionHelper must already exist here, which is why this method is called after it
            // is created.
            float cx = AppUtils.getScreenWidth(getActivity()) - (positionHelper.getMarginRight() + pad);
            float cy = pad;
            circleDiameter = (float) (2.0f * java.lang.Math.sqrt(cx * cx + cy * cy));

            circleView.getLayoutParams().width = (int) circleDiameter;
            circleView.getLayoutParams().height = (int) circleDiameter;

            circleView.setLayoutParams(circleView.getLayoutParams());
            circleView.setBackgroundColor(accentColor);
            circleView.setBorderWidth(0);

            // Shifts the view by cx minus the radius, so its centre lands at cx when it starts at
            // x 0.
            float x = cx - circleDiameter * 0.5f;
            circleView.setTranslationX(x);

            minScaleRatio = toolbarHeight / circleDiameter;
        }

        @Override
        public void onVerticalPositionChanged(float v) {
            if (!host.isFragmentVisible("FragmentMediaDetailLarge"))
                host.getStatusBarAnimator().setProgress(1.0f - v);
            int color = (int) colorEvaluator.evaluate(v, defaultBackground, accentColor);
            circleView.setBackgroundColor(color);
            applyScaleProgress(v);
            applyBottomSlide(v);
            updateVisibility(titleText);
            updateVisibility(bubbleText);
            updateVisibility(minimizeButton);
            updateVisibility(minimizedBg);
            updateVisibility(bottomHouse);
        }

        /**
         * Slides the bottom house down by its own height times v and fades it quickly. Alpha 1 -
         * 17v is 0.49 at v = 0.03 and reaches 0 once v is about 0.059.
         */
        public void applyBottomSlide(float v) {
            bottomHouse.setTranslationY(bottomHouse.getMeasuredHeight() * v);
            bottomHouse.setAlpha(Math.max(0f, 1f - 17 * v));
        }

        @Override
        public void onHorizontalPositionChanged(float i) {

        }

        /**
         * Switches only between VISIBLE and GONE based on alpha, so fully faded views stop taking
         * touches and layout. INVISIBLE views are left as they are.
         */
        private void updateVisibility(View view) {
            if (view.getAlpha() == 0 && view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
            if (view.getAlpha() != 0 && view.getVisibility() == View.GONE)
                view.setVisibility(View.VISIBLE);
        }

        /**
         * Circle scale goes from 1 at v = 0 down to minScaleRatio at v = 0.5 and stays there; with
         * a ratio of 0.0875, v = 0.25 gives 0.544. The title and minimize button vanish by v =
         * 0.05. The bubble text fades in between v = 0.2 and about 0.5, and the minimized
         * background between v = 0.5 and 1.
         */
        private void applyScaleProgress(float v) {
            //scale the circle
            currentScale = 1.0f - (1.0f - minScaleRatio) * Math.min(1.0f, v * 2f);
            circleView.setScaleX(currentScale);
            circleView.setScaleY(currentScale);

            titleText.setAlpha(1.0f - Math.min(1.0f, v * 20));
            minimizeButton.setAlpha(titleText.getAlpha());
            bubbleText.setAlpha(Math.max(0.0f, Math.min(1.0f, ((v - 0.2f) * 3.33f))));
            minimizedBg.setAlpha(Math.max(0.0f, Math.min(1.0f, ((v - 0.5f) * 2f))));
            // The top house drops by the bottom house's height minus the host's bottom margin,
            // scaled by v. The minimized background follows it.
            topHouse.setTranslationY((bottomHouse.getMeasuredHeight() - positionHelper.getMarginBottom()) * v);
            minimizedBg.setTranslationY(topHouse.getTranslationY());
        }

        @Override
        public void onDismissed() {

        }

        @Override
        public void onCompletelyMinimized() {
            // Gives the status bar animator back, removes the root touch listener set when
            // maximized, and hides the bottom house.
            if (!host.isFragmentVisible("FragmentMediaDetailLarge")) host.getStatusBarAnimator().setEnabled(true);
            rootView.setOnTouchListener(null);
            bottomHouse.setVisibility(View.GONE);
            host.hideKeyboard();

        }

        @Override
        public void onCompletelyMaximized() {
            // Takes over the status bar animator, installs the root touch listener and reports the
            // fragment visible. The circle is hidden and the top bar painted the primary colour;
            // onChangeStart undoes both when the next drag begins. It also shows the list showcase
            // and records that the panel was maximized.
            if (!host.isFragmentVisible("FragmentMediaDetailLarge")) host.getStatusBarAnimator().setEnabled(false);
            rootView.setOnTouchListener(new ConsumeTouchListener());
            host.onFragmentVisibilityChanged(true, "Fragment_Details_Selection_New");
            circleView.setVisibility(View.GONE);
            topBar.setBackgroundColor(defaultBackground);
            bottomHouse.setVisibility(View.VISIBLE);
            updateTooltipAnchor();
            AppPreferences.setTaskDone("fragment_selections_maximized", true);
            host.hideKeyboard();
        }

        @Override
        public void onChangeStart() {
            // Runs when a drag starts. It restores the circle and clears the top bar background so
            // the scaling shows, and reports the fragment not visible. It also hides the undo bar
            // and the row selection and drops any tooltip.
            recyclerView.setBackgroundColor(ATHUtil.resolveColor(getActivity(), R.attr.colorBackgroundElevation0));
            if (!host.isFragmentVisible("FragmentMediaDetailLarge"))
                host.getStatusBarAnimator().setStartColor(ThemeStore.statusBarColor(getActivity()));
            setUndoVisible(false, false);
            resetSelectedPosition();
            host.onFragmentVisibilityChanged(false, true, "Fragment_Details_Selection_New");
            circleView.setVisibility(View.VISIBLE);
            VideoderUtils.setBackgroundCompat(topBar, null);
            if (tooltip != null) tooltip.dismiss();
            tooltip = null;
        }

        @Override
        public void onClick(View v) {
            // No ids are handled, so clicks sent to this controller do nothing.
            switch (v.getId()) {
            }
        }

        /**
         * Pops the bubble count in from double size and zero alpha over 400 ms, only while
         * minimized. The tag stores the last animated text, so repeated updates with the same
         * count (3, then 3 again) animate once.
         */
        private void animateTitle() {
            if (!draggableView.isMinimized()) return;
            if (bubbleText.getTag() != null && bubbleText.getTag().equals(bubbleText.getText()))
                return;
            bubbleText.setTag(bubbleText.getText());
            bubbleText.animate().cancel();
            bubbleText.setScaleX(2);
            bubbleText.setScaleY(2);
            bubbleText.setAlpha(0);
            bubbleText.animate().alpha(1).scaleX(1).scaleY(1).setDuration(400).setListener(null).setInterpolator(new DecelerateInterpolator(1.4f)).start();
        }

        private void updateTooltipAnchor() {
            try {
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Picks position 1 when row 0 is visible and there are at least two rows;
                // otherwise it takes the first visible position. If no view is found, no showcase
                // is shown.
                int viewPosition = (firstVisibleItemPosition == 0 && adapter.getItemCount() >= 2) ? 1 : firstVisibleItemPosition;
                View view = layoutManager.findViewByPosition(viewPosition);
                if (view != null)
                    host.getTutorialTooltips().showSelectionShowcase(view);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shrinks the bubble, circle and background to 0 and removes the data observer once the
         * bubble shrink ends. The fragment is removed after 320 ms, after the 200 to 220 ms
         * animations. The tooltip is force-dismissed first, and isDismissed is set at once so
         * later calls return early.
         */
        public void hidePanelAnimated() {
            if (isDismissed) return;
            if (tooltip != null)
                tooltip.forceDismiss();
            tooltip = null;
            bubbleText.animate().scaleX(0).scaleY(0).setDuration(220).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (getActivity() == null) return;
                    host.getSettings().removeListenerById("Fragment_Details_Selection_New");
                    host.getSettings().notifyListeners();

                }
            }).start();
            circleView.animate().scaleX(0).scaleY(0).setDuration(200).start();
            minimizedBg.animate().scaleX(0).scaleY(0).setDuration(200).start();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    removeChildFragment();
                    host.hideKeyboard();
                }
            }, 320);
            isDismissed = true;
            host.trackMainScreen();

        }

        public void updateSelectedCountText() {
            // The bubble shows the count, or nothing for 0.
            panelController.bubbleText.setText("" + (selectedDownloads.size() == 0 ? "" : selectedDownloads.size()));
            // Uses the singular string for 0 and 1 and the plural from 2; for example 0 gives "0 "
            // plus video_selected.
            panelController.titleText.setText("" + selectedDownloads.size() + " " + getString(selectedDownloads.size() <= 1 ? R.string.video_selected : R.string.videos_selected));

        }

        @Override
        public void onReleased() {
            // Releasing the drag takes the tooltip off its parent.
            if (tooltip != null) tooltip.removeFromParent();
        }
    }

    /**
     * Posted for 3 s by setUndoVisible. cancel only sets a flag, so the runnable still fires and
     * returns. When it does run, it hides the bar through setUndoVisible, which also clears
     * hideUndoTask.
     */
    private class UndoHideTask implements Runnable {

        private boolean cancelled = false;

        @Override
        public void run() {
            try {
                if (!cancelled && getActivity() != null && rootView != null)
                    setUndoVisible(false, true);
            } catch (Exception ignored) {
            }
        }

        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * Saves settings to disk when it fires, unless it was cancelled or the fragment is detached.
     * onResume reads cancelled to decide whether to reschedule.
     */
    private class DelayedHideTask implements Runnable {

        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (getActivity() != null && rootView != null && !cancelled)
                host.getSettings().saveToDisk();
        }
    }

    /**
     * Treats two radio groups as one set of eight format options: checking a button in one group
     * clears the other, and the chosen id is written to settings as a DownloadFormat.
     * syncCheckedOption goes the other way, checking the button for the settings' preferred type.
     * It runs after the first layout and on every onResult.
     */
    private class QualityOptionsController implements RadioGroup.OnCheckedChangeListener {

        private RadioGroup upperGroup, lowerGroup;
        private int selectedOption = -1;
        /**
         * The first onCheckedChanged after construction is not written to settings; later ones
         * are.
         */
        private boolean ignoreChange = true;
        private View globalOptionsHouse;
        /**
         * Its height limits how far the scroll listener can push the header up.
         */
        private View subHouse;

        private RadioButton mp3Option, m4aOption, option144, option240, option360, option480, option720, option1080;

        public QualityOptionsController() {
            upperGroup = (RadioGroup) rootView.findViewById(R.id.upper_radio_group);
            lowerGroup = (RadioGroup) rootView.findViewById(R.id.lower_radio_group);

            mp3Option = (RadioButton) rootView.findViewById(R.id.option_mp3);
            m4aOption = (RadioButton) rootView.findViewById(R.id.option_m4a);

            option1080 = (RadioButton) rootView.findViewById(R.id.option_1080);
            option720 = (RadioButton) rootView.findViewById(R.id.option_720);
            option480 = (RadioButton) rootView.findViewById(R.id.option_480);
            option360 = (RadioButton) rootView.findViewById(R.id.option_360);
            option240 = (RadioButton) rootView.findViewById(R.id.option_240);
            option144 = (RadioButton) rootView.findViewById(R.id.option_144);
            upperGroup.setOnCheckedChangeListener(this);
            lowerGroup.setOnCheckedChangeListener(this);
            globalOptionsHouse = rootView.findViewById(R.id.global_options_house);
            subHouse = rootView.findViewById(R.id.sub_house);


            // After the first layout, sets the adapter's collapsed height to the header height
            // minus 6 dp and redraws row 0 if any row exists. It then checks the current format
            // and removes itself after this one run.
            if (globalOptionsHouse.getViewTreeObserver().isAlive())
                globalOptionsHouse.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (getActivity() == null || rootView == null) return;
                        adapter.collapsedHeight = globalOptionsHouse.getMeasuredHeight() - (int) getResources().getDimension(R.dimen._6dp);
                        if (adapter.getItemCount() > 0) adapter.notifyItemChanged(0);
                        syncCheckedOption();
                        VideoderUtils.removeGlobalLayoutListenerCompat(globalOptionsHouse, this);
                    }
                });

        }

        private void syncCheckedOption() {
            // A button is checked only if it is not already, so the group listener fires only on a
            // real change. When it fires, onCheckedChanged writes the same type back unless it is
            // the first callback. Types without a case leave the buttons unchanged.
            switch (host.getSettings().getPreferredType()) {
                case mp3:
                    if (!mp3Option.isChecked()) mp3Option.setChecked(true);
                    break;
                case m4a:
                    if (!m4aOption.isChecked()) m4aOption.setChecked(true);
                    break;
                case _1080p:
                    if (!option1080.isChecked()) option1080.setChecked(true);
                    break;
                case _720p:
                    if (!option720.isChecked()) option720.setChecked(true);
                    break;
                case _480p:
                    if (!option480.isChecked()) option480.setChecked(true);
                    break;
                case _360p:
                    if (!option360.isChecked()) option360.setChecked(true);
                    break;
                case _240p:
                    if (!option240.isChecked()) option240.setChecked(true);
                    break;
                case _144p:
                    if (!option144.isChecked()) option144.setChecked(true);
                    break;
            }
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getId()) {
                case R.id.upper_radio_group:
                    lowerGroup.setOnCheckedChangeListener(null);
                    lowerGroup.clearCheck();
                    lowerGroup.setOnCheckedChangeListener(this);
                    break;
                case R.id.lower_radio_group:
                    upperGroup.setOnCheckedChangeListener(null);
                    upperGroup.clearCheck();
                    upperGroup.setOnCheckedChangeListener(this);
                    break;
            }
            if (!ignoreChange)
                applyQualityOption(checkedId);
            // Flips to false after the first call, so only that first call is skipped.
            ignoreChange = false;
        }

        private void applyQualityOption(int checkedId) {
            // Maps each button id to its format; any other id, such as -1, changes nothing.
            switch (checkedId) {
                case R.id.option_mp3:
                    host.getSettings().setPreferredType(DownloadFormat.mp3);
                    break;
                case R.id.option_m4a:
                    host.getSettings().setPreferredType(DownloadFormat.m4a);
                    break;
                case R.id.option_1080:
                    host.getSettings().setPreferredType(DownloadFormat._1080p);
                    break;
                case R.id.option_720:
                    host.getSettings().setPreferredType(DownloadFormat._720p);
                    break;
                case R.id.option_480:
                    host.getSettings().setPreferredType(DownloadFormat._480p);
                    break;
                case R.id.option_360:
                    host.getSettings().setPreferredType(DownloadFormat._360p);
                    break;
                case R.id.option_240:
                    host.getSettings().setPreferredType(DownloadFormat._240p);
                    break;
                case R.id.option_144:
                    host.getSettings().setPreferredType(DownloadFormat._144p);
                    break;
            }
        }
    }

    /**
     * Puts the download removed in onDownloadRemoved back at its old index, both in settings and
     * in the local list, then tells the adapter.
     */
    private class UndoClickListener implements View.OnClickListener {
        PreferredDownload download;
        int position;

        public UndoClickListener(PreferredDownload download, int position) {
            this.download = download;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            setUndoVisible(false, true);
            resetSelectedPosition();
            // Marks the addAt as local so onResult does not reload over the insert done below.
            suppressUpdate = false;
            host.getSettings().addAt(download, position, true);
            selectedDownloads.add(position, download);
            // The adapter is notified at the list index plus one.
            adapter.notifyItemInserted(position + 1);
        }
    }
}
