/*
 * Shows the signed-in account's settings as a themed list. The fragment builds a RecyclerView with
 * an AccountSettingsAdapter fed by the presenter's list, then hands itself to a PresenterImpl as
 * the view. Row clicks, sign-out, account switching and the back button are forwarded to that
 * presenter, which calls back through getAdapter, runOnUiThread and closeParent. The presenter is
 * attached in onViewCreated, detached in onDestroyView, and asked to reload on every onResume.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.account_settings;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.presenter.AccountSettingsPresenter;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.presenter.PresenterImpl;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.view.AccountSettingsView;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.view.adapter.AccountSettingsAdapter;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.view.adapter.DividerItemDecoration;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.view.viewholder.AccountViewHolder;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.view.viewholder.ItemViewHolder;
import com.welrabex.videoderbeta.fragments.ytaccount.common.YtAccountView;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;
import minelio.norderia.com.internal.AppUtils;

public class AccountSettingsFragment extends Fragment implements View.OnClickListener,
        AccountSettingsView,
        AccountViewHolder.AccountActionListener,
        ItemViewHolder.OnItemClickListener {

    private AccountSettingsPresenter presenter;
    private AccountSettingsAdapter adapter;
    /**
     * Bound to the main looper in onCreate; runOnUiThread relies on it, so that method must not
     * run before onCreate.
     */
    private Handler handler;

    public static AccountSettingsFragment newInstance() {
        Bundle args = new Bundle();
        AccountSettingsFragment fragment = new AccountSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before any view exists, so onViewCreated can attach to it.
        this.presenter = new PresenterImpl();
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView(view);
        // The presenter is attached only after setupRecyclerView has assigned the adapter, so any
        // presenter call to getAdapter during attach sees the built adapter instead of null.
        presenter.attachView(this);
    }

    private void setupRecyclerView(@NonNull View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        addItemDecoration(recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The fragment serves both as the header listener (sign-out, switch account) and as the
        // section listener (row clicks), and the adapter reads its rows from the presenter's list
        // presenter.
        adapter = new AccountSettingsAdapter(getContext(),
                presenter.getAdapter(), this, this);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.back_button).setOnClickListener(this);
        applyTheme(view);
    }

    private void applyTheme(@NonNull View view) {
        int defaultColor = ThemeStore.accentColor(getContext());
        int backgroundColor = ThemeStore.primaryColor(getContext());
        boolean baseThemeIsDark = ThemeStore.isDark(getContext());
        // True when the toolbar colour is light; it picks the title and back-arrow colour so they
        // contrast with that background.
        boolean isDark = ColorUtil.isColorLight(backgroundColor);
        int textColor = MaterialValueHelper.getPrimaryTextColor(getContext(), isDark);
        ((TextView) view.findViewById(R.id.title)).setTextColor(textColor);
        view.findViewById(R.id.toolbar_bg).setBackgroundColor(backgroundColor);
        TintHelper.setTint(((ImageView) view.findViewById(R.id.back_button)), textColor);
        // On light base themes the overscroll glow takes the primary colour, and on dark ones the
        // accent colour.
        EdgeGlowUtil.setEdgeGlowColor((RecyclerView) view.findViewById(R.id.recycler_view), !baseThemeIsDark ?
                backgroundColor : defaultColor);
    }

    private void addItemDecoration(RecyclerView recyclerView) {
        RectShape shape = new RectShape();
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.setIntrinsicHeight(AppUtils.dpToPx(1.0f));
        // A 1 dp strip, dark on dark themes and near-white on light ones; DividerItemDecoration
        // uses its intrinsic height both to draw and to reserve space.
        int dividerColor = ThemeStore.isDark(getContext()) ? 0xFF202020 : 0xFFEFEFEF;
        drawable.getPaint().setColor(dividerColor);
        recyclerView.addItemDecoration(new DividerItemDecoration(drawable));
    }

    @Override
    public void onDestroyView() {
        // Clears the presenter's reference so it stops driving views that are being torn down;
        // onViewCreated attaches again if the view is rebuilt.
        presenter.attachView(null);
        super.onDestroyView();
    }

    @Override
    public FeedAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment returns to the foreground, so the list is reloaded every
        // time, not only on first display.
        presenter.loadItems();
        presenter.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            presenter.navigateBack();
        }
    }

    @Override
    public void runOnUiThread(@NonNull Runnable runnable) {
        // On the main thread the runnable runs at once, synchronously. Otherwise it is queued on
        // the main looper and runs after messages already queued there.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    @Override
    public void onItemClick(int position) {
        presenter.onItemClick(position);
    }

    @Override
    public void onSignOut() {
        presenter.signOut(true);
    }

    @Override
    public void onSwitchAccount() {
        presenter.openSwitchAccount();
    }

    /**
     * Needs the fragment to be a child of a fragment implementing YtAccountView; with another
     * parent the cast throws, and with no parent the call fails on null.
     */
    @Override
    public void closeParent() {
        ((YtAccountView)getParentFragment()).showSignIn();
    }

    public void setLoading(boolean loading) {
        presenter.signOut(loading);
    }
}
