/*
 * Supplies the picker's pager with one FolderPickerPageFragment per StorageItem, titled with that
 * storage's title. Live fragments are recorded by position in a SparseArray, filled by
 * instantiateItem and cleared by destroyItem. This lets the picker view reach a page's fragment
 * through findFragment and push a new folder listing into it. Saved state keeps what the base
 * class writes except the per-page fragment states.
 */
package com.welrabex.videoderbeta.folderpicker;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import android_file.io.storage.StorageItem;

import java.util.List;

public class FolderPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Position to live fragment, for pages currently instantiated by the pager only.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private List<StorageItem> storageItems;
    private Context context;
    private FragmentManager fragmentManager;

    public FolderPagerAdapter(FragmentManager fragmentManager, Context context, List<StorageItem> storageItems) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.storageItems = storageItems;
    }

    @Override
    public int getCount() {
        return storageItems.size();
    }

    @Override
    public Fragment getItem(int position) {
        return FolderPickerPageFragment.newInstance(storageItems.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return storageItems.get(position).getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The base call may hand back a fragment the manager already holds, so recording here
        // covers both new and reattached pages.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the base call so findFragment never returns a fragment that is being torn
        // down.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns the fragment recorded for the position, or null when none is recorded; the scan for
     * the first fragment of type clazz in the manager runs only if that lookup throws.
     */
    public Fragment findFragment(int tabPosition, Class clazz) {
        try {
            return fragments.get(tabPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(fragmentManager != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            if(fragments != null)
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);
                    if(fragment != null)
                        if (clazz.isInstance(fragment))
                            return fragment;
                }
        }
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }
    
    @Override
    public Parcelable saveState() {
        Bundle bundle = (Bundle) super.saveState();
        if (bundle != null) {
            // Never maintain any states from the base class, just null it out
            bundle.putParcelableArray("states", null);
        }
        return  bundle;
    }
}
