/*
 * Supplies the four download tabs to a view pager. Each position gets a DownloadsPageFragment
 * built from that position, and its title comes from a fixed string-resource table.
 * instantiateItem and destroyItem keep a sparse array of the fragments currently attached, so
 * getFragmentAt can reach a live page. saveState keeps the base adapter's bundle but empties its
 * per-fragment saved states.
 */
package com.welrabex.videoderbeta.fragments.downloads;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;

/**
 * fragment page adapter for downloads page sections. Such as the COMPLETED page, INTERRUPTED page, and ALL page.
 */
public class DownloadsPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds only the positions the pager currently has instantiated. Entries are dropped in
     * destroyItem, so a lookup for a page that has been torn down returns null.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();
    private Context context;

    public DownloadsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @StringRes
    private int getTitleResId(int position) {
        // The order all, running, completed, interrupted lines up with TaskFilter.matchesType
        // codes 0 to 3 and with getCount. A position outside 0..3 throws
        // ArrayIndexOutOfBoundsException.
        return new int[]{R.string.all, R.string.running, R.string.completed, R.string.interrupted}[position];
    }

    @Override
    public Fragment getItem(int position) {
        return DownloadsPageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(getTitleResId(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may hand back an existing or restored fragment without calling getItem,
        // so caching here records the page in either case.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getFragmentAt(int position) {
        Fragment fragment = null;
        try {
            fragment = fragments.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = (Bundle) super.saveState();
        if (bundle != null) {
            // FragmentStatePagerAdapter stores each page's Fragment.SavedState under "states";
            // nulling it means recreated pages start without their saved fragment state.
            bundle.putParcelableArray("states", null);
        }
        return bundle;
    }
}
