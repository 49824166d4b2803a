package com.welrabex.videoderbeta.ads.utils;

import android.view.View;

import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

/**
 *  calculates the position at which an ad is placed in a feed
 *  and keeps the last selected position
 */
public class AdPositionTracker {

    /**
     * Stays -1 until a position is selected or set.
     */
    private int lastPosition = -1;
    private AdResponse request;
    private PositionHost host;

    public AdPositionTracker(AdResponse request, PositionHost host) {
        this.request = request;
        this.host = host;
    }

    /**
     * returns new position, or -1 if not found
     */
    public int selectPosition(BaseAd ad, int mode) {
        int pos = selectByMode(ad, mode);

        // A failed selection keeps the previous position.
        if (pos >= 0) {
            lastPosition = pos;
        }

        return pos;
    }

    /**
     * selects position by mode: 1 first, 3 previous, 2 next
     */
    private int selectByMode(BaseAd ad, int mode) {
        if (mode == 1) {
            return selectFirst(ad);
        } else if (mode == 3) {
            return selectPrevious(ad);
        } else if (mode == 2) {
            return selectNext(ad);
        }

        return -1;
    }

    /**
     * selects the first position with an allowed spacing type,
     * starting from the request's index
     */
    private int selectFirst(BaseAd ad) {
        SpacedFeedAdapter adapter = host.getAdapter();

        if(adapter != null) {

            final int itemCount = host.getItemCount();
            // For example, with 10 items maxIndex becomes 9, or goes back to 10 when nothing can
            // be placed at 9. With no items it stays 0.
            int maxIndex = itemCount;
            if(maxIndex > 0) {

                maxIndex--; // use the index before the last item if an ad can be placed there

                if(!host.canPlaceAt(maxIndex)) {
                    maxIndex++;
                }
            }

            // The request's max retry count is used as the starting index, capped at maxIndex.
            int index = Math.min(request.getMaxRetryCount() + 0, maxIndex);
            int designatedPosition = index;

            // spacing type 3 is allowed only for ads that can be shown there
            final int[] itemSpacingTypes = ad.canBeShown() ? new int[]{3, 0} : new int[] { 0 };

            // The itemCount bound keeps an index equal to itemCount from being read. When no
            // spacing type matches, the start index is used unchanged.
            while(index <= maxIndex && index < itemCount) {
                if(VideoderUtils.containsValue(itemSpacingTypes, adapter.getSpacingType(index))) {
                    designatedPosition = index;
                    break;
                }

                index++;
            }

            return applyPosition(designatedPosition, ad);
        }

        return -1;
    }

    /**
     * selects position after the first visible one
     */
    private int selectNext(BaseAd ad) {
        SpacedFeedAdapter adapter = host.getAdapter();

        if(adapter != null) {
            // spacing type 3 is allowed only for ads that can be shown there
            final int[] itemSpacingTypes = ad.canBeShown() ? new int[]{3, 0} : new int[] { 0 } ;

            int foundIndex = host.getFirstVisiblePosition();
            if(foundIndex < host.getItemCount() && foundIndex >= 0) {
                // Together with the increment below, this gives the first visible index itself
                // when an ad can be placed there, else the one after. For example, first visible 5
                // gives 5 or 6.
                if (foundIndex > 0 && host.canPlaceAt(foundIndex)) foundIndex--;

                // increment to next place after visible space
                foundIndex++;

                if (foundIndex >= host.getItemCount()) foundIndex = host.getItemCount() - 1;

                // search backwards for an allowed spacing type
                for (int i = foundIndex; i >= 0; i--) {
                    if(!VideoderUtils.containsValue(itemSpacingTypes, adapter.getSpacingType(i))) {
                        continue;
                    }

                    // If no index matches, foundIndex keeps its starting value.
                    foundIndex = i;

                    break;
                }

                // Clamped into 0..itemCount-1.
                return applyPosition(Math.max(0, Math.min(host.getItemCount() - 1, foundIndex)), ad);
            }
        }

        return -1;
    }

    /**
     * selects position at or before the last visible one
     */
    private int selectPrevious(BaseAd ad) {
        SpacedFeedAdapter adapter = host.getAdapter();

        if(host != null && adapter != null) {
            // spacing type 3 is allowed only for ads that can be shown there
            final int[] itemSpacingTypes = ad.canBeShown() ? new int[]{3, 0} : new int[] { 0 };

            int foundIndex = host.getLastVisiblePosition();
            if(foundIndex < host.getItemCount() && foundIndex >= 0) {
                // Unlike selectNext there is no increment: this gives the last visible index, or
                // the one before when an ad can be placed there.
                if (foundIndex > 0 && host.canPlaceAt(foundIndex)) foundIndex--;

                // search backwards for an allowed spacing type
                for (int i = foundIndex; i >= 0; i--) {
                    if(!VideoderUtils.containsValue(itemSpacingTypes, adapter.getSpacingType(i))) {
                        continue;
                    }

                    foundIndex = i;

                    break;
                }

                return applyPosition(Math.max(0, Math.min(host.getItemCount() - 1, foundIndex)), ad);
            }
        }

        return -1;
    }

    private int applyPosition(int position, BaseAd ad) {
        final SpacedFeedAdapter adapter = host.getAdapter();
        if(adapter != null) {
            // The ad is bound and spacing invalidated before any notify call on the adapter.
            host.bindAd(position, ad);

            adapter.invalidateSpacing();

            if(request.isClickable()) {

                View firstChild;
                // Read before notifyItemInserted changes the children. The first child is fetched
                // only when the position and offset checks pass.
                final boolean neverScrolled = position == 0 && host.getScrollOffset() == 0 &&
                        (firstChild = host.getChildAt(0)) != null &&
                        firstChild.getTop() == 0;

                adapter.notifyItemInserted(position);

                // keep the list at the top if it was not scrolled
                if (neverScrolled) host.scrollTo(0);

                if (position + 1 < host.getItemCount()) adapter.notifyItemChanged(position + 1);

            } else {
                // Non-clickable requests refresh the whole list instead of announcing a single
                // insertion.
                adapter.notifyDataSetChanged();
            }

            return position;
        }

        return -1;
    }

    public int getPosition() {
        return lastPosition;
    }

    /**
     * A null argument throws NullPointerException when unboxed.
     */
    public void setPosition(Integer integer) {
        lastPosition = integer;
    }

    public interface PositionHost {
        SpacedFeedAdapter getAdapter();

        int getItemCount();

        void bindAd(int position, BaseAd ad);

        boolean canPlaceAt(int position);

        int getFirstVisiblePosition();

        int getLastVisiblePosition();

        int getScrollOffset();

        void scrollTo(int position);

        View getChildAt(int index);
    }
}
