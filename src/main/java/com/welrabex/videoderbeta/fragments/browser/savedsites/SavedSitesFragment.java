/*
 * Hosts the saved-sites management screen and forwards its lifecycle to a SavedSitesPresenter. The
 * presenter is created in onCreate, so it exists before onCreateView attaches a new
 * SiteListViewImpl built on the inflated layout, and each recreated view gets a fresh list view.
 * Pause, resume, view destruction and destruction are passed on to the presenter. The fragment
 * also acts as the presenter's HostView, supplying the activity, the fragment manager and the
 * context.
 */
package com.welrabex.videoderbeta.fragments.browser.savedsites;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.browser.savedsites.presenter.SavedSitesPresenter;
import com.welrabex.videoderbeta.fragments.browser.savedsites.presenter.SavedSitesPresenterImpl;
import com.welrabex.videoderbeta.fragments.browser.sites.view3.SiteListViewImpl;

public class SavedSitesFragment extends Fragment implements SavedSitesPresenter.HostView {
  
  private SavedSitesPresenter presenter;

  public static SavedSitesFragment newInstance() {
    SavedSitesFragment fragment = new SavedSitesFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    presenter = new SavedSitesPresenterImpl(this);
  }

  @Nullable
  @Override
  public View onCreateView (@NonNull LayoutInflater inflater,
                            @Nullable ViewGroup container,
                            @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_manage_saved_sites, container, false);

    // create view, and initialize with view
    presenter.attachView(new SiteListViewImpl(view, presenter));

    return view;
  }

  @Override
  public void onPause() {
    // The presenter unregisters its observer before the fragment finishes pausing; onResume
    // mirrors this by registering after super returns.
    presenter.pause();

    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    presenter.resume();
  }

  @Override
  public void onDestroyView() {
    // Detaches the list view from the presenter before the fragment's view is torn down.
    presenter.destroyView();

    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    presenter.destroy();

    super.onDestroy();
  }

  @Override
  public MainView getMainActivity() {
    // Throws ClassCastException if the hosting activity does not implement MainView, and returns
    // null while detached because getContext is null then.
    return (MainView) getContext();
  }

  @Override
  public FragmentManager getHostFragmentManager() {
    // Returns null while detached, which is why goBack checks the result.
    if (getActivity() != null) {
      return getActivity().getSupportFragmentManager();
    }
    return null;
  }
}
