/*
 * Shows the intro screen that comes before sign-in, colors it from the current theme, and passes
 * the user on to the sign-in step. The fragment must be a child of a fragment that implements
 * YtAccountView, because the sign-in button casts getParentFragment() to that type and calls
 * showSignIn. The back button goes to the activity's back handling. Each time the fragment
 * resumes, it logs a screen view, but only when the host is a MainView whose drawer is closed.
 * count reports the tab layout height in pixels.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.ytaccount.common.YtAccountView;
import com.welrabex.videoderbeta.utils.CountProvider;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class SignInIntroFragment extends Fragment implements View.OnClickListener, CountProvider {
    /**
     * The arguments bundle is empty; the screen reads no arguments.
     */
    public static SignInIntroFragment newInstance() {
        Bundle bundle = new Bundle();
        SignInIntroFragment frag = new SignInIntroFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_sign_in, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.sign_in_button).setOnClickListener(this);
        applyTheme(view);
    }

    private void applyTheme(View view) {
        int accent = ThemeStore.accentColor(getContext());
        int primary = ThemeStore.primaryColor(getContext());
        boolean iconColoring = ThemeStore.isDark(getContext());
        // The text color depends on whether the primary color is light, so the title and back icon
        // stay readable on the toolbar, which is painted with the primary color.
        int primaryColor = MaterialValueHelper.getPrimaryTextColor(getContext(), ColorUtil.isColorLight(primary));
        // Each of the six dots gets an accent-colored border.
        for (int id : new int[]{R.id.dot_1, R.id.dot_2, R.id.dot_3, R.id.dot_4, R.id.dot_5, R.id.dot_6}) {
            ((CircleImageView) view.findViewById(id)).setBorderColor(accent);
        }
        ((TextView) view.findViewById(R.id.title)).setTextColor(primaryColor);
        view.findViewById(R.id.toolbar_bg).setBackgroundColor(primary);
        TintHelper.setTint((ImageView) view.findViewById(R.id.back_button), primaryColor);
        // In a dark theme the icon is tinted with -1, the ARGB int for opaque white.
        if (iconColoring) {
            TintHelper.setTint((ImageView) view.findViewById(R.id.yt_icon), -1);
        }
    }

    // Height of the tab layout, or 0 when not attached to a context
    @Override
    public int count() {
        // getDimension returns pixels as a float, and the cast drops the fraction, so 56.75
        // becomes 56.
        return getContext() == null ? 0 : (int) getContext().getResources().getDimension(R.dimen.tab_layout_height);
    }

    @Override
    public void onResume() {
        super.onResume();
        logScreenView();
    }

    private void logScreenView() {
        // Logs nothing when the context is not a MainView or its drawer is open.
        if (getContext() != null && (getContext() instanceof MainView) && !((MainView) getContext()).isDrawerOpen()) {
            ScreenTracker.trackScreen("Fragment Youtube Sign In Intro", getContext());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                    return;
                }
                return;
            default:
                return;
            // The cast throws if the parent fragment is not a YtAccountView, and a null parent
            // gives a NullPointerException.
            case R.id.sign_in_button:
                ((YtAccountView) getParentFragment()).showSignIn();
                return;
        }
    }
}
