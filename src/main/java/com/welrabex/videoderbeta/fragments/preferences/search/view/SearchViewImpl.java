/*
 * Wraps the inflated search layout. The constructor finds the back button, the input field and the
 * list, then sets up the RecyclerView. It uses a PreferenceAdapter backed by the presenter's
 * adapter contract, adds spacing and divider decorations, and registers the adapter with the
 * presenter. Text changes, back clicks and row clicks are all forwarded to the presenter. The
 * context comes from the activity provider. post gives the presenter a way to run callbacks from
 * the model's worker thread on the main thread.
 */
package com.welrabex.videoderbeta.fragments.preferences.search.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.kabouzeid.appthemehelper.ATH;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.view.adapter.PreferenceAdapter;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.view.adapter.DividerDecoration;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.view.adapter.SectionSpacingDecoration;
import com.welrabex.videoderbeta.fragments.preferences.search.presenter.SearchPresenter;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.holders.FrameViewHolder;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.holders.PreferenceViewHolder;
import com.welrabex.videoderbeta.ui.animation.ErrorViewHolder;
import com.welrabex.videoderbeta.utils.SimpleTextWatcher;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;

public class SearchViewImpl implements View.OnClickListener, SearchView,
        FrameViewHolder.OnInflatedListener, PreferenceViewHolder.OnItemClickListener {
    private View rootView;
    private SearchPresenter presenter;
    private ImageView backButton;
    private EditText searchInput;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PreferenceAdapter adapter;
    private Handler handler;
    private ErrorViewHolder viewHelper;
    private ActivityProvider activityProvider;
    /**
     * The whole field text is read on every change, not the changed span. So each keystroke
     * filters the list again from scratch.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            presenter.search(searchInput.getText().toString());
        }
    };

    public SearchViewImpl(SearchPresenter presenter, View rootView, ActivityProvider activityProvider) {
        this.presenter = presenter;
        this.rootView = rootView;
        this.activityProvider = activityProvider;
        this.backButton = (ImageView) rootView.findViewById(R.id.back_button);
        this.searchInput = (EditText) rootView.findViewById(R.id.search_view);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // getContext goes through the activity provider, so the fragment must be attached while
        // this constructor runs.
        this.layoutManager = new LinearLayoutManager(getContext());
        // This object is passed twice, once as the inflate listener and once as the row click
        // listener.
        this.adapter = new PreferenceAdapter(presenter.getAdapter(), layoutManager,
                getContext(), this, this);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.addItemDecoration(new SectionSpacingDecoration());
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        addDivider(recyclerView);
        presenter.setAdapter(adapter);
        viewHelper = new ErrorViewHolder(rootView);
        this.backButton.setOnClickListener(this);
        this.searchInput.addTextChangedListener(textWatcher);
        // The handler exists before the fragment hands this object to the presenter, so post is
        // ready when the first load finishes.
        this.handler = new Handler(Looper.getMainLooper());

        applyTheme();
    }

    private void addDivider(RecyclerView recyclerView) {
        RectShape dividerShape = new RectShape();
        ShapeDrawable dividerDrawable = new ShapeDrawable(dividerShape);
        // The divider is one dp tall, converted to pixels for the current screen density.
        dividerDrawable.setIntrinsicHeight(AppUtils.dpToPx(1.0F));
        // One fixed opaque colour is used for dark themes and another for light ones.
        int color = ThemeStore.isDark(getContext()) ?
                0xff202020 : 0xffefefef;
        dividerDrawable.getPaint().setColor(color);
        recyclerView.addItemDecoration(new DividerDecoration(dividerDrawable));
    }

    private void applyTheme() {
        // The input field is tinted with the theme accent colour and the back icon with the
        // primary text colour.
        int toolbarColor = ThemeStore.accentColor(getContext());
        int primaryTextColor = ATHUtil.resolveColor(getContext(), android.R.attr.textColorPrimary);
        TintHelper.setTint(this.searchInput, toolbarColor);
        TintHelper.setTint(this.backButton, primaryTextColor);
    }

    @Override
    public Context getContext() {
        // Returns the host activity, not the root view's context. The presenter casts this value
        // to its action listener.
        return activityProvider.getActivity();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            // Back is handed to the presenter, which asks the host to go back. This class
            // does not remove the fragment itself.
            this.presenter.goBack();
        }
    }

    @Override
    public void setStatusBarColor() {
        // The status bar colour is a darkened version of a colour resolved from the theme
        // attribute, and it is reapplied on each resume.
        ATH.setStatusbarColor(activityProvider.getActivity().getWindow(),
                ColorUtil.darkenColor(ATHUtil.resolveColor(activityProvider.getActivity(), R
                        .attr.dividerBackgroundElevation3)));
    }

    @Override
    public void showKeyboard() {
        VideoderUtils.showSoftKeyboard(this.searchInput);
    }

    @Override
    public void showSearchIndicator() {
        this.viewHelper.showLoading();
    }

    @Override
    public void hideSearchIndicator() {
        this.viewHelper.hideProgress();
    }

    @Override
    public void hideKeyboard() {
        VideoderUtils.hideSoftKeyboard(this.searchInput);
    }

    // Runs immediately on the main thread, otherwise hands the work to it.
    @Override
    public void post(Runnable runnable) {
        // A call from the main thread runs at once, before post returns. For example, onLoaded
        // arriving from the load thread is queued on the main-thread handler instead.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            this.handler.post(runnable);
        }
    }

    @Override
    public String getQuery() {
        return this.searchInput.getText().toString();
    }

    /**
     * Needed to act as FrameViewHolder.OnInflatedListener. Inflated frames need no further setup
     * here.
     */
    @Override
    public void onInflated(int position, View parent) {
    }

    @Override
    public void onItemClick(int position) {
        // The adapter position is passed on unchanged. The presenter resolves it against the
        // filtered items.
        this.presenter.onPreferenceClicked(position);
    }
}
