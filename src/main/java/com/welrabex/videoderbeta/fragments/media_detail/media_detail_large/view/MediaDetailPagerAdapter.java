/*
 * Supplies a ViewPager with one or two pages: an info page at position 0 and, when the current
 * PageData reports comments, a comments page at position 1 whose title carries the comment count.
 * setPageData is where changes enter: it replaces the data and notifies the pager, and
 * getItemPosition then lets the pager drop the comments fragment when the count falls to one.
 * instantiateItem and destroyItem keep a position-to-fragment cache that findFragment reads before
 * scanning the FragmentManager. The saveState override and removeSavedState keep page fragment
 * states out of what is saved for later restores.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.CommentsFragment;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.InfoPageFragment;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MediaDetailPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private MediaDetailPagerAdapter.PageData pageData;
    private FragmentManager fragmentManager;

    /**
     * Map from position to the fragments currently instantiated: instantiateItem fills it,
     * destroyItem removes each position's entry, and findFragment reads it first.
     */
    private SparseArray<Fragment> fragmentCache = new SparseArray<>();

    public MediaDetailPagerAdapter(FragmentManager fm, Context context, @NonNull MediaDetailPagerAdapter.PageData pageData) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        this.pageData = pageData;
    }

    /**
     * Does nothing when the new data equals the current data by PageData.equals, so repeating the
     * same values causes no pager refresh. The field is replaced before notifying, so the delayed
     * retry also sees the new data. If the immediate notifyDataSetChanged throws, one retry is
     * posted to the main looper 500 ms later, and a second failure is dropped silently.
     */
    public void setPageData(MediaDetailPagerAdapter.PageData pageData) {
        if (!this.pageData.equals(pageData)) {
            this.pageData = pageData;
            try {
                notifyDataSetChanged();
            } catch (Exception e) {
                //try again after 500ms
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            notifyDataSetChanged();
                        } catch (Exception ignored) {

                        }
                    }
                }, 500);
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 always creates the info page, and any other position creates a comments page,
        // which getCount only permits at position 1.
        return position == 0 ? InfoPageFragment.newInstance() : CommentsFragment.newInstance();
    }

    @Override
    public int getCount() {
        // Two pages when comments exist and one otherwise, so the comments page is the one that
        // gets added or removed.
        return pageData.hasComments() ? 2 : 1;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reports a CommentsFragment as gone once the count has dropped to one, so the pager
        // destroys it after notifyDataSetChanged; every other fragment, including a comments page
        // while the count is two, keeps its position.
        return object instanceof CommentsFragment && getCount() == 1 ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getString(R.string.info);
        } else {
            // A count of 0 gives the plain comments label, and only a nonzero count is shown in
            // the title.
            if (pageData.getCommentCount() == 0)
                return context.getString(R.string.comments);

            // The count goes through VideoderUtils.formatCompactNumber with 0 as its second
            // argument, and the result fills the comments_formatted string.
            return context.getString(R.string.comments_formatted, VideoderUtils.formatCompactNumber(pageData.getCommentCount(), 0));
        }
    }

    /**
     * Returns the cached fragment for the position if there is one. Otherwise it falls back to the
     * first fragment in the FragmentManager's list that is an instance of cl, ignoring position.
     * It returns null when nothing matches or when the manager or list is null.
     */
    public Fragment findFragment(int position, Class cl) {
        try {
            Fragment fragment = fragmentCache.get(position);
            if (fragment != null)
                return fragment;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        if (fragmentManager != null) {
            List<Fragment> fragmentList = fragmentManager.getFragments();
            if (fragmentList != null) {
                for (int i = 0; i < fragmentList.size(); i++) {
                    Fragment fragment = fragmentList.get(i);
                    if (fragment != null && cl.isInstance(fragment))
                        return fragment;
                }
            }
        }

        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns either the fragment already attached for this position or a new one from
        // getItem; caching it here is what lets findFragment answer without scanning the manager.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the cache entry first means findFragment stops returning this fragment from the
        // cache.
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
        // Only the comments page at position 1 has the state that super.destroyItem just recorded
        // discarded, so it is not restored when that page is created again.
        if (position == 1) {
            //drop the saved state of the comments page so it is not restored
            removeSavedState(position);
        }
    }

    /**
     * Reaches the private mSavedState list declared in FragmentStatePagerAdapter by reflection and
     * removes the entry at position with List.remove(int), which shifts any later entries down one
     * index. Any failure, such as a missing field or an index out of range, is printed and
     * ignored.
     */
    private void removeSavedState(int position) {
        try {
            Class<?> clazz = FragmentStatePagerAdapter.class;
            Field f = clazz.getDeclaredField("mSavedState");
            f.setAccessible(true);
            ArrayList<Fragment.SavedState> savedStateArrayList = (ArrayList<Fragment.SavedState>) f.get(this);
            savedStateArrayList.remove(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            // A failure inside the superclass restore is printed and reported through
            // Crashlytics.logException instead of propagating to the caller.
            super.restoreState(state, loader);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = (Bundle) super.saveState();
        if (bundle != null) {
            // Replaces the "states" array in the bundle saved by the superclass with null, so page
            // fragment states are not kept in the adapter's saved state; the bundle can be null
            // when the superclass had nothing to save.
            bundle.putParcelableArray("states", null);
        }
        return bundle;
    }

    /**
     * Holds whether comments exist and how many, with no setters. equals compares both fields,
     * which is what setPageData relies on to skip redundant refreshes.
     */
    public static class PageData {
        private long commentCount;
        private boolean hasComments;

        public PageData(boolean hasComments, long commentCount) {
            this.hasComments = hasComments;
            this.commentCount = commentCount;
        }

        public long getCommentCount() {
            return commentCount;
        }

        public boolean hasComments() {
            return hasComments;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof MediaDetailPagerAdapter.PageData && hasComments == ((MediaDetailPagerAdapter.PageData) other).hasComments && commentCount == ((MediaDetailPagerAdapter.PageData) other).commentCount;
        }
    }
}
