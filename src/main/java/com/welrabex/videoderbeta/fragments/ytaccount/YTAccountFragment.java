/*
 * Hosts the account screen as a container that swaps one child fragment among the sign-in intro,
 * the sign-in browser and account settings. A YtAccountPresenter created in onCreate picks the
 * page by calling the show methods through the YtAccountView interface. The fragment attaches the
 * presenter once its view exists, pairs register and unregister with resume and pause, and clears
 * the presenter's view in onDestroyView. Page name, count and the settings loading flag are all
 * answered from whichever child currently sits in R.id.fragment_container.
 */
package com.welrabex.videoderbeta.fragments.ytaccount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.AccountSettingsFragment;
import com.welrabex.videoderbeta.fragments.ytaccount.intro.SignInIntroFragment;
import com.welrabex.videoderbeta.fragments.ytaccount.signin.YoutubeSignInFragment;
import com.welrabex.videoderbeta.fragments.ytaccount.common.YtAccountView;
import com.welrabex.videoderbeta.fragments.ytaccount.presenter.YtAccountPresenter;
import com.welrabex.videoderbeta.fragments.ytaccount.presenter.YtAccountPresenterImpl;
import com.welrabex.videoderbeta.utils.CountProvider;
import com.crashlytics.android.Crashlytics;

public class YTAccountFragment extends Fragment implements YtAccountView, CountProvider {
    private YtAccountPresenter accountPresenter;
    private Handler handler;

    public YTAccountFragment() {
    }

    /**
     * The bundle is empty; the fragment takes no arguments.
     */
    public static YTAccountFragment newInstance() {
        Bundle args = new Bundle();
        YTAccountFragment fragment = new YTAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is made in onCreate rather than with the view, so it survives view
        // destruction. onViewCreated attaches it again to each new view.
        accountPresenter = new YtAccountPresenterImpl();
        handler = new Handler(Looper.getMainLooper());
        // Each child back-stack change, such as pushing or popping a sign-in page, reports the
        // screen again to the hosting context. This happens only when that context implements
        // MainView.
        getChildFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        if (getContext() != null && getContext() instanceof MainView) {
                            ((MainView) getContext()).trackMainScreen();
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Attach comes after the view exists, because the presenter may call showAccountSettings or
        // showSignInIntro at once, and those need the container.
        accountPresenter.attach(this);
    }

    /**
     * The child is replaced only when settings are not already shown, so repeated calls from the
     * presenter don't rebuild the page or replay its animation. No back-stack entry is added, so
     * back does not return to the previous page.
     */
    @Override
    public void showAccountSettings() {
        Fragment frag = getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (frag == null || !(frag instanceof AccountSettingsFragment)) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.rep_enter, R.anim.rep_exit,
                            R.anim.pop_enter, R.anim.pop_exit)
                    .replace(R.id.fragment_container,
                            AccountSettingsFragment.newInstance(), "FragmentAccountSettings")
                    .commit();
        }
    }

    /**
     * Same guard as showAccountSettings, and likewise no back-stack entry is added.
     */
    @Override
    public void showSignInIntro() {
        Fragment frag = getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (frag == null || !(frag instanceof SignInIntroFragment)) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.rep_enter, R.anim.rep_exit,
                            R.anim.pop_enter, R.anim.pop_exit)
                    .replace(R.id.fragment_container,
                            SignInIntroFragment.newInstance(), "FragmentSingInIntro")
                    .commit();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the view first keeps the presenter from calling the show methods while no
        // container exists.
        accountPresenter.setView(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // register in onResume is paired with unregister in onPause, so registration lasts only
        // while the fragment is resumed.
        accountPresenter.register();
    }

    @Override
    public void onPause() {
        accountPresenter.unregister();
        super.onPause();
    }

    @Override
    public void showFreshSignIn() {
        // commit throws IllegalStateException once the fragment state has been saved. Here that
        // exception is caught and logged to Crashlytics, and the page change is skipped. Sign-in
        // pages go on the back stack, so back returns to the page shown before.
        try {
            Fragment frag = getChildFragmentManager().findFragmentById(R.id.fragment_container);
            if (frag == null || !(frag instanceof YoutubeSignInFragment)) {
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.rep_enter, R.anim.rep_exit,
                                R.anim.pop_enter, R.anim.pop_exit)
                        .replace(R.id.fragment_container,
                                YoutubeSignInFragment.newInstance(true), "FragmentYTSignIn")
                        .addToBackStack(null)
                        .commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void showSignIn() {
        Fragment frag = getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (frag == null || !(frag instanceof YoutubeSignInFragment)) {
            // Same as showFreshSignIn, but passes false to newInstance, and a commit after the state
            // is saved throws to the caller.
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.rep_enter, R.anim.rep_exit,
                            R.anim.pop_enter, R.anim.pop_exit)
                    .replace(R.id.fragment_container,
                            YoutubeSignInFragment.newInstance(false), "FragmentYTSignIn")
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * The name comes from the current child's class. An empty container, or any other child, gives
     * "INVALID".
     */
    public String getCurrentPageName() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof SignInIntroFragment) {
            return "Fragment Youtube Sign In Intro";
        } else if (fragment instanceof YoutubeSignInFragment) {
            return "Fragment Youtube Sign In Browser";
        } else if (fragment instanceof AccountSettingsFragment) {
            return "Fragment Youtube Account Settings";
        }
        return "INVALID";
    }

    /**
     * Does nothing unless account settings is the current child. The flag is passed to its
     * setLoading unchanged.
     */
    public void setAccountSettingsEnabled(boolean enabled) {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment instanceof AccountSettingsFragment) {
            AccountSettingsFragment frag = (AccountSettingsFragment) fragment;
            frag.setLoading(enabled);
        }
    }

    /**
     * Constant key for this fragment, independent of which child is shown.
     */
    @Override
    public String getKey() {
        return "FragmentYTAccount";
    }

    /**
     * Delegates to the current child when it implements CountProvider. Otherwise, including when
     * the container is empty, it returns 0.
     */
    @Override
    public int count() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment instanceof CountProvider) {
            return ((CountProvider) fragment).count();
        }
        return 0;
    }

    private void initViews(View container) {
    }
}
