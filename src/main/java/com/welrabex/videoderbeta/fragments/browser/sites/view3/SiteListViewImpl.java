/*
 * Builds the site-management screen from an inflated root view. It sets up a vertical list backed
 * by a SiteListAdapter over the presenter's site list, colours the toolbar with the theme's
 * primary colour, and routes the back button to the presenter. It also shows an 18+ confirmation
 * dialog whose positive button tells the presenter and then flips the checkbox that asked for it.
 * After clear, the dialog can no longer be shown, but getAdapter still returns the adapter.
 */
package com.welrabex.videoderbeta.fragments.browser.sites.view3;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.browser.savedsites.presenter.SavedSitesPresenter;
import com.welrabex.videoderbeta.fragments.browser.sites.view.adapter2.SiteListAdapter;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;

public class SiteListViewImpl implements View.OnClickListener, SiteListView {
    private RecyclerView recyclerView;
    private SiteListAdapter adapter;
    private View backButton;
    private Toolbar toolbar;
    private SavedSitesPresenter listener;
    private View rootView;

    public SiteListViewImpl(View rootView, SavedSitesPresenter listener) {
        this.listener = listener;
        this.rootView = rootView;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        EdgeGlowUtil.setEdgeGlowColor(recyclerView);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        backButton = toolbar.findViewById(R.id.back);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false));
        // The presenter acts both as the source of the list model, read once here, and as the
        // listener for row events.
        adapter = new SiteListAdapter(rootView.getContext(), listener.getSitesList(), listener);
        recyclerView.setAdapter(adapter);
        backButton.setOnClickListener(this);
        applyThemeColor();
    }

    private void applyThemeColor() {
        int color = ThemeStore.primaryColor(rootView.getContext());
        toolbar.setBackgroundColor(color);
    }

    @Override
    public void clear() {
        toolbar = null;
        backButton = null;
        rootView = null;
        recyclerView = null;
    }

    @Override
    public FeedAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void showAgeConfirmation(CheckBox box) {
        // Skipped after clear or without a context, since the dialog builder needs one.
        if(rootView != null && rootView.getContext() != null) {
            new MaterialDialog.Builder(rootView.getContext())
                    .title(R.string.age_confirmation)
                    .content(R.string.age_confirmation_text)
                    .negativeText(R.string.cancel)
                    .positiveText(R.string.i_am_18_plus)
                    .backgroundColorAttr(R.attr.colorBackgroundElevation4)
                    .onPositive((dialog1, which) -> onAgeConfirmed(box, dialog1, which)).show();
        }

    }

    /**
     * confirmAge runs before toggle. toggle goes through setChecked, so any
     * OnCheckedChangeListener on the box, such as the one SiteListAdapter attaches to its rows,
     * reports the new state.
     */
    private void onAgeConfirmed(CheckBox box, MaterialDialog dialog, DialogAction which){
        listener.confirmAge();
        box.toggle();
    }

    @Override
    public void onClick(View view) {
        // Only the back button registers this listener; the id check ignores any other view.
        if(view.getId() == R.id.back){
            listener.goBack();
        }
    }
}
