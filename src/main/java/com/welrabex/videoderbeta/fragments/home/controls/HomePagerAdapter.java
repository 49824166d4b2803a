/*
 * Supplies one HomeFeedFragment per HomeTab to a view pager and keeps a position-to-fragment map
 * of the pages currently instantiated, so callers can reach a live page through getFragmentAt. The
 * adapter owns the tab list, and setTabs refills it. saveState drops fragment states, while
 * restoreState swallows restore errors.
 */
package com.welrabex.videoderbeta.fragments.home.controls;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.fragments.home.feed.HomeFeedFragment;
import com.welrabex.videoderbeta.fragments.home.model.HomeTab;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the saved fragment state array as null, so android cannot restore managed
 * fragments.
 */
public class HomePagerAdapter extends FragmentStatePagerAdapter {

  //Store instantiated fragments by position
  private SparseArray<Fragment> fragments = new SparseArray<>();
  /**
   * This list object is never replaced, so the reference returned by getTabs stays live across
   * later setTabs calls.
   */
  private List<HomeTab> tabs = new ArrayList<>();

  public HomePagerAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public Fragment getItem(int position) {
    // Builds a new fragment each time; the base class calls this only when it holds no fragment
    // for the position.
    return HomeFeedFragment.newInstance(tabs.get(position), position);
  }

  @Override
  public int getCount() {
    return tabs == null ? 0 : tabs.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return tabs.get(position).getTitle();
  }

  /**
   * Returns null for positions not currently instantiated, as SparseArray.get does for absent
   * keys.
   */
  public Fragment getFragmentAt(int position) {
    try {
      return fragments.get(position);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // Records both new and reused fragments, since super returns whichever one it holds.
    Fragment fragment = (Fragment) super.instantiateItem(container, position);
    fragments.put(position, fragment);
    return fragment;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    fragments.remove(position);
    super.destroyItem(container, position, object);
  }

  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {
    // Restore errors are logged and ignored, and the adapter builds its pages anew.
    try {
      super.restoreState(state, loader);
    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }
  }

  public List<HomeTab> getTabs() {
    return tabs;
  }

  public void setTabs(List<HomeTab> tabs) {
    // The adapter's own list would be emptied by clear() before being copied back, so it counts as
    // no change.
    if (tabs == this.tabs) {
      return;
    }
    this.tabs.clear();
    if (tabs != null) {
      this.tabs.addAll(tabs);
    }
  }

  @Override
  public Parcelable saveState() {
    Bundle saveState = (Bundle) super.saveState();
    if (saveState != null) {
      // Only the states array is cleared; the rest of the base bundle is kept.
      saveState.putParcelableArray("states", null);
    }
    return saveState;
  }
}
