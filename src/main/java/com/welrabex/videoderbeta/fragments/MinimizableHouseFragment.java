/*
 * Hosts the media detail views and the selection panel as child fragments and routes requests
 * between them. showDetail picks a large or mini detail by the result's mode (1 large, 2 mini),
 * forcing large when the media needs a full view, and both show paths drop a request that comes
 * within 250 ms of the last accepted one. Child fragments are found by tag or by container id. The
 * host activity, cast to MainView in onAttach and cleared in onDetach, receives keyboard and
 * visibility calls. Query methods such as canGoBack, isContentShowing and isFragmentVisible
 * inspect the current children.
 */
package com.welrabex.videoderbeta.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.BaseActivity;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.bubble.SelectionFragment;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.MediaDetailFragment;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.MediaDetailMiniFragment;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.plugindownloader.PluginDownloadFragment;
import com.crashlytics.android.Crashlytics;

public class MinimizableHouseFragment extends Fragment {

    /**
     * Set in onAttach and null after onDetach; methods that call it, such as showLargeDetail and
     * removeDetail, rely on the fragment being attached.
     */
    private MainView host;
    private View rootView;
    private View selectionsContainer;
    /**
     * Time in ms of the last accepted show request. Both show paths share it, so a mini request
     * and a large request also throttle each other.
     */
    private long lastActionTime = 0;
    private LayoutInflater inflater;

    public static MinimizableHouseFragment newInstance() {
        Bundle args = new Bundle();
        MinimizableHouseFragment fragment = new MinimizableHouseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_minimizable_house, container, false);


        selectionsContainer = rootView.findViewById(R.id.selections_container);
        // The tag lookup inside keeps a recreated view from adding a second plugin download
        // fragment when the child manager has already restored one.
        addPluginDownloadFragment();
        this.inflater = inflater;
        return rootView;
    }

    private void addPluginDownloadFragment() {
        if (getChildFragmentManager().findFragmentByTag("Fragment_Plugin_download") == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.plugin_progress_container, PluginDownloadFragment.newInstance(), "Fragment_Plugin_download").commit();
        }
    }

    public void showDetail(MediaDetailResult result) {
        // Media that needs a full view overrides the requested mode, and the mode is rewritten to
        // 1 so later readers of the result see large. A mode other than 1 or 2 shows nothing.
        if (result.getMedia() != null && result.getMedia().getMedia().needsFullView()) {
            result.setMode(1);
            showLargeDetail(result);
        } else {
            switch (result.getMode()) {
                case 1:
                    showLargeDetail(result);
                    break;
                case 2:
                    showMiniDetail(result);
                    break;
            }
        }
    }

    private void showMiniDetail(MediaDetailResult result) {
        // ignore requests that follow the previous one too quickly
        if (System.currentTimeMillis() - lastActionTime < 250)
            return;

        lastActionTime = System.currentTimeMillis();

        // The old mini fragment is removed first so the container ends with one mini detail; the
        // remove and add commits are queued in that order.
        removeDetail(2);

        getChildFragmentManager().beginTransaction().add(R.id.media_detail_mini_container, MediaDetailMiniFragment.newInstance(result), "FragmentMediaDetailMini").commit();
    }


    private void showLargeDetail(MediaDetailResult result) {
        if ((System.currentTimeMillis() - lastActionTime) < 250)
            return;

        lastActionTime = System.currentTimeMillis();
        // An enabled result replaces an existing large detail with an animated back-stack entry,
        // so back returns to the earlier one, or is simply added to an empty container. A disabled
        // result clears the whole detail stack and adds a fresh fragment with no back-stack entry.
        if (result.isEnabled()) {
            Fragment replacee = getChildFragmentManager().findFragmentById(R.id.media_detail_container);
            try {
                if (replacee != null)
                    getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.rep_enter_no_scale, R.anim.rep_exit_no_scale, R.anim.pop_enter_no_scale, R.anim.pop_exit_no_scale).replace(R.id.media_detail_container, MediaDetailFragment.newInstance(result), "FragmentMediaDetailLarge").addToBackStack(null).commit();
                else
                    getChildFragmentManager().beginTransaction().add(R.id.media_detail_container, MediaDetailFragment.newInstance(result), "FragmentMediaDetailLarge").commit();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        } else {
            removeDetail(1);

            try {
                getChildFragmentManager().beginTransaction().add(R.id.media_detail_container, MediaDetailFragment.newInstance(result), "FragmentMediaDetailLarge").commit();
            } catch (IllegalStateException e) {
                Crashlytics.logException(e);
            }
        }
        // Runs whenever the 250 ms check passes, including after a commit failure that was caught
        // and logged.
        host.hideKeyboard();
    }

    /**
     * Popping inclusively from the first entry's id empties the whole back stack at once and
     * synchronously. Example: with entries A, B and C, popping A inclusive also pops B and C, so
     * the removal that follows sees the base state.
     */
    private void clearDetailBackStack() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStackImmediate(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Mode 1 clears the large detail together with its back stack, mode 2 removes the mini detail,
     * and other values do nothing. Returns early without an activity or once detached, when the
     * child manager and host are not usable.
     */
    public void removeDetail(int mode) {
        if (getActivity() == null || isDetached())
            return;

        switch (mode) {
            case 1: {
                try {
                    // The static flag stays true across the pops and removal; the finally block
                    // resets it, so it never stays set when a step throws and the exception is
                    // swallowed.
                    MediaDetailFragment.transitionsDisabled = true;
                    clearDetailBackStack();
                    Fragment replacee = getChildFragmentManager().findFragmentByTag("FragmentMediaDetailLarge");
                    if (replacee != null) {
                        getChildFragmentManager().beginTransaction().remove(replacee).commit();
                    }
                    // Reported even when no large detail fragment was found under the tag.
                    host.onFragmentVisibilityChanged(false, "FragmentMediaDetailLarge");
                    MediaDetailFragment.transitionsDisabled = false;
                    host.hideKeyboard();
                } catch (Exception ex) {

                } finally {
                    MediaDetailFragment.transitionsDisabled = false;
                }
            }
            break;
            case 2: {
                try {
                    Fragment replacee = getChildFragmentManager().findFragmentByTag("FragmentMediaDetailMini");
                    if (replacee != null)
                        getChildFragmentManager().beginTransaction().remove(replacee).commit();

                } catch (Exception ex) {
                }
            }
            break;
        }
    }

    public void clearSelection() {
        // Collapses the panel through minimizePanel instead of removing the fragment.
        Fragment selection = getChildFragmentManager().findFragmentByTag("Fragment_Details_Selection_New");
        if (selection != null) {
            SelectionFragment fragment = (SelectionFragment) selection;
            fragment.minimizePanel();
        }
    }

    /**
     * isLarge true refreshes the large detail's info through its view controller, and false stops
     * the mini detail's loading. Each counts only when visible, as returned by getLargeDetail and
     * getMiniDetail, and any exception is logged rather than thrown.
     */
    public void refreshDetail(boolean isLarge) {
        try {
            if (isLarge) {
                MediaDetailFragment fragment = getLargeDetail();
                if (fragment != null && fragment.getViewController() != null) {
                    fragment.getViewController().refreshInfo();
                }
            } else {
                MediaDetailMiniFragment fragment = getMiniDetail();
                if (fragment != null) {
                    fragment.stopLoading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * The selection check comes first, and its answer comes from collapseIfExpanded; a true there
     * returns before any detail check.
     */
    public boolean isContentShowing() {
        if (isSelectionVisible()) {
            return true;
        }

        if (isDetailVisible()) {
            return true;
        }

        return false;
    }

    /**
     * Looks for a visible detail by tag (mini, then large), then by container id (large container,
     * then mini), and returns the first match's answer: isAttached for a mini fragment,
     * onBackPressed for a large one. No visible match, or any exception, gives false.
     */
    private boolean isDetailVisible() {
        try {
            Fragment detailMini = getChildFragmentManager().findFragmentByTag("FragmentMediaDetailMini");
            if (detailMini != null && detailMini instanceof MediaDetailMiniFragment && detailMini.isVisible()) {
                return ((MediaDetailMiniFragment) detailMini).isAttached();
            }
            Fragment detailLarge = getChildFragmentManager().findFragmentByTag("FragmentMediaDetailLarge");
            if (detailLarge != null && detailLarge instanceof MediaDetailFragment && detailLarge.isVisible()) {
                return ((MediaDetailFragment) detailLarge).onBackPressed();
            }
            detailLarge = getChildFragmentManager().findFragmentById(R.id.media_detail_container);
            if (detailLarge != null && detailLarge.isVisible()) {
                if (detailLarge instanceof MediaDetailFragment)
                    return ((MediaDetailFragment) detailLarge).onBackPressed();
                if (detailLarge instanceof MediaDetailMiniFragment)
                    return ((MediaDetailMiniFragment) detailLarge).isAttached();
            }
            detailMini = getChildFragmentManager().findFragmentById(R.id.media_detail_mini_container);
            if (detailMini != null && detailMini.isVisible()) {
                if (detailMini instanceof MediaDetailFragment)
                    return ((MediaDetailFragment) detailMini).onBackPressed();
                if (detailMini instanceof MediaDetailMiniFragment)
                    return ((MediaDetailMiniFragment) detailMini).isAttached();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null when nothing is added under the tag; a fragment under that tag is assumed to be a
     * SelectionFragment.
     */
    public SelectionFragment getSelectionFragment() {
        Fragment selection = getChildFragmentManager().findFragmentByTag("Fragment_Details_Selection_New");
        if (selection != null)
            return (SelectionFragment) selection;

        return null;
    }

    private boolean isSelectionVisible() {
        boolean visible = false;
        Fragment selection = getChildFragmentManager().findFragmentByTag("Fragment_Details_Selection_New");
        if (selection != null) {
            visible = ((SelectionFragment) selection).collapseIfExpanded();
        }

        return visible;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement MainView.
        host = (MainView) activity;
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    public void updateLargeDetail() {
        MediaDetailFragment fragment = getLargeDetail();
        if (fragment != null) {
            fragment.hideControls();
        }
    }

    /**
     * Found by container id, not tag, so it returns whatever MediaDetailFragment sits in the
     * container, and null unless that fragment is visible.
     */
    public MediaDetailFragment getLargeDetail() {
        Fragment detailLarge = getChildFragmentManager().findFragmentById(R.id.media_detail_container);
        if (detailLarge != null && detailLarge instanceof MediaDetailFragment && detailLarge.isVisible())
            return (MediaDetailFragment) detailLarge;

        return null;
    }

    public MediaDetailMiniFragment getMiniDetail() {
        Fragment detailMini = getChildFragmentManager().findFragmentById(R.id.media_detail_mini_container);
        if (detailMini != null && detailMini instanceof MediaDetailMiniFragment && detailMini.isVisible())
            return (MediaDetailMiniFragment) detailMini;

        return null;
    }

    /**
     * With downloads present, it adds the selection fragment when none exists, or refreshes an
     * existing one through its observer. With no downloads, it toggles the panel of an existing
     * one. Exceptions are logged, not thrown.
     */
    public synchronized void updateSelections() {
        try {
            // Host is null after onDetach; the resulting NullPointerException is caught and logged
            // below.
            if (host.getSettings().getDownloads().size() > 0) {
                Fragment selection = getChildFragmentManager().findFragmentById(R.id.selections_container);
                // the tag marks a pending add, before the fragment can be found
                Object tag = selectionsContainer.getTag(R.integer.tag_added);
                boolean tagAdded = tag != null ? (boolean) tag : false;
                // Example: two calls before the first commit executes. The first adds the fragment
                // and sets the tag to true; the second finds selection null but tagAdded true, so
                // it adds nothing. The tag goes back to false once the fragment is found.
                if (selection == null && !tagAdded) {
                    getChildFragmentManager().beginTransaction().add(R.id.selections_container, SelectionFragment.newInstance(), "Fragment_Details_Selection_New").commit();
                    selectionsContainer.setTag(R.integer.tag_added, true);
                } else if (selection != null) {
                    selectionsContainer.setTag(R.integer.tag_added, false);
                    ((SelectionFragment) selection).dataObserver.onResult(null);
                }
            } else {
                Fragment selection = getChildFragmentManager().findFragmentById(R.id.selections_container);
                if (selection != null) {
                    ((SelectionFragment) selection).togglePanel();
                    selectionsContainer.setTag(R.integer.tag_added, false);
                }
            }
        }catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns true if any of three checks holds, in this order: a visible mini detail that cannot
     * navigate away, a visible large detail neither expanded nor exiting, or an expanded selection
     * panel.
     */
    public boolean canGoBack() {
        MediaDetailMiniFragment miniDetail = getMiniDetail();
        if (miniDetail != null && !miniDetail.canNavigateAway()) {
            return true;
        }

        MediaDetailFragment detail = getLargeDetail();
        if (detail != null && !detail.isExpanded() && !detail.isExiting()) {
            return true;
        }

        SelectionFragment selection = getSelectionFragment();
        if (selection != null && selection.isPanelExpanded()) {
            return true;
        }

        return false;
    }

    /**
     * Only the selection and large-detail tags are recognized, and any other tag gives false. The
     * selection counts when its panel is expanded and not dismissed; the large detail counts when
     * visible and not expanded.
     */
    public boolean isFragmentVisible(String tag) {
        if (tag.equals("Fragment_Details_Selection_New")) {
            SelectionFragment fragment = getSelectionFragment();
            if (fragment != null && fragment.isPanelExpanded()) {
                return !fragment.isDismissed();
            }
        } else if (tag.equals("FragmentMediaDetailLarge")) {
            MediaDetailFragment fragment = getLargeDetail();
            if (fragment != null && !fragment.isExpanded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the large detail's page and reloads the mini detail, each only when it is currently
     * visible.
     */
    public void collapseDetails() {
        MediaDetailFragment fragment = getLargeDetail();
        if (fragment != null) {
            fragment.resetPage();
        }

        MediaDetailMiniFragment fragment2 = getMiniDetail();
        if (fragment2 != null)
            fragment2.reload();
    }

    /**
     * Both containers are first made visible so no earlier hidden state lingers. Landscape then
     * hides the selections container and returns; otherwise, collapse with the selection tag hides
     * the detail container, and any other name leaves both visible. The activity must be a
     * BaseActivity or the cast fails.
     */
    public void setContainerVisibility(boolean collapse, String fragmentName) {
        View selections = rootView.findViewById(R.id.selections_container);
        View details = rootView.findViewById(R.id.media_detail_container);

        selections.setVisibility(View.VISIBLE);
        details.setVisibility(View.VISIBLE);

        if (((BaseActivity) getActivity()).isLandscape()) {
            selections.setVisibility(View.GONE);
            return;
        }

        if (collapse) {
            switch (fragmentName) {
                case "Fragment_Details_Selection_New":
                    details.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Rewrites the given result in place into a disabled, favorite, large-mode result and shows
     * it, then fades and shrinks the mini detail over 350 ms before removing it. Because
     * showLargeDetail is throttled, a call within 250 ms of the last show skips the large detail
     * but still runs the fade and removal.
     */
    public void minimizeDetail(MediaDetailResult resultData) {
        resultData.setMode(1);
        resultData.setFavorite(true);
        resultData.setEnabled(false);
        showLargeDetail(resultData);
        final Fragment detailMini = getChildFragmentManager().findFragmentByTag("FragmentMediaDetailMini");
        if (detailMini != null && detailMini.getView() != null)
            detailMini.getView().animate().alpha(0f).scaleY(0.95f).scaleX(0.95f).setDuration(350).setInterpolator(new DecelerateInterpolator(2)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The animation can end after the fragment has lost its activity or view, so
                    // the removal runs only while both still exist.
                    if (getActivity() != null && rootView != null) {
                        removeDetail(2);
                    }
                }
            }).start();
    }

    /**
     * Collapses the visible large detail and refreshes the selection panel's options, each only
     * when present.
     */
    public void stopDetails() {
        MediaDetailFragment fragment = getLargeDetail();
        if (fragment != null) {
            fragment.collapseView();
        }

        SelectionFragment fragment1 = getSelectionFragment();
        if (fragment1 != null) {
            fragment1.refreshOptionsPanel();
        }
    }

    /**
     * Prefers the large container over the mini one and returns null when neither holds the
     * expected type. Unlike getLargeDetail and getMiniDetail, it does not require the fragment to
     * be visible.
     */
    public MediaDetailResult getCurrentResult() {
        Fragment large = getChildFragmentManager().findFragmentById(R.id.media_detail_container);
        if(large != null && large instanceof MediaDetailFragment) {
            return ((MediaDetailFragment) large).collectState();
        }

        Fragment mini = getChildFragmentManager().findFragmentById(R.id.media_detail_mini_container);
        if(mini != null && (mini instanceof MediaDetailMiniFragment)) {
            return ((MediaDetailMiniFragment) mini).getMediaDetailResult();
        }

        return null;
    }
}
