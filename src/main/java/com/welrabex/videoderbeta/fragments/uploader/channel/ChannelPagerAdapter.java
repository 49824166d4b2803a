/*
 * Supplies one UploaderPageFragment per ChannelTab to the channel ViewPager and keeps a lookup of
 * the fragments currently instantiated, so the view can reach a live page by index. setTabs must
 * be followed by notifyDataSetChanged for the pager to rebuild. The lookup is filled in
 * instantiateItem and cleared in destroyItem, so it only holds pages that the pager currently
 * keeps alive.
 */
package com.welrabex.videoderbeta.fragments.uploader.channel;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.fragments.uploader.page.UploaderPageFragment;

import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelTab;

import java.util.List;

/**
 * Pager adapter for the channel view pager
 */

public class ChannelPagerAdapter extends FragmentStatePagerAdapter {
    private List<ChannelTab> tabs;
    /**
     * Maps page position to its live fragment and holds only pages between instantiateItem and
     * destroyItem.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();


    public ChannelPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Requires tabs to be non-null; getCount returns 0 for null tabs, so the pager does not
        // ask for items then.
        return UploaderPageFragment.newInstance(this.tabs.get(position), position);
    }

    @Override
    public int getCount() {
        return this.tabs==null? 0 : this.tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.tabs.get(position).getTitle();
    }

    /**
     * Returns null when no fragment is live at that index, for example when the page is offscreen
     * beyond the pager's retained range.
     */
    public Fragment getFragment(int index) {
        try {
            return fragments.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return an existing restored fragment instead of calling getItem, so
        // the map is filled here to catch both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass tears down the fragment, so getFragment never hands out a
        // destroyed page.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = (Bundle) super.saveState();
        if(bundle != null) {
            // Overwrites the superclass's per-page saved states with null and keeps the rest of
            // its bundle, so pages are not restored from earlier saved state.
            bundle.putParcelableArray("states", null);
        }
        return bundle;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state,loader);
    }

    public List<ChannelTab> getTabs() {
        return tabs;
    }

    public void setTabs(List<ChannelTab> tabs) {
        this.tabs = tabs;
    }
}
