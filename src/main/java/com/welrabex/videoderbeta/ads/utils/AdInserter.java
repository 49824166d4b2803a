package com.welrabex.videoderbeta.ads.utils;

import android.support.v4.util.Pair;

import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * keeps items that carry an ad together with their index,
 * and inserts them back into a list
 */
public class AdInserter<T extends AdItem> {
    private AdPositionTracker positioner;
    private List<Pair<T, Integer>> pairs;
    private InsertionCallback<T> host;

    public AdInserter(AdPositionTracker positioner, InsertionCallback<T> host) {
        this(positioner, null, host);
    }

    public AdInserter(AdPositionTracker positioner, List<Pair<T, Integer>> pairs, InsertionCallback<T> host) {
        this.positioner = positioner;
        this.pairs = pairs;
        this.host = host;
    }

    public void setPairs(List<Pair<T, Integer>> pairs) {
        this.pairs = pairs;
    }

    /**
     * collects every item of the list that has an ad, with its index
     */
    public void buildFrom(List<T> list) {
        // Indices are positions in this list as it is at build time. insertInto relies on them
        // being ascending, which this loop guarantees.
        pairs = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            final T item = list.get(i);

            if (hasAd(item)) pairs.add(new Pair<>(item, i));
        }
    }

    public List<Pair<T, Integer>> getPairs() {
        return pairs;
    }

    private boolean hasAd(T item) {
        return host.findAd(item) != null;
    }

    /**
     * inserts the collected items at their indices, ads whose index
     * is past the end of the list are destroyed; pairs are cleared afterwards
     */
    public void insertInto(List<T> list) {
        if (!VideoderUtils.isNullOrEmpty((Collection) pairs)) {
            // Reset first so the tracker reads -1 when no pair fits, and the last inserted index
            // otherwise.
            positioner.setPosition(-1);

            for (Pair<T, Integer> p : pairs) {
                // Ascending order puts each item back at its old index, and an index equal to the
                // size appends. For example, pairs at 2 and 5 go back into a 4-item list as size
                // 5, then 6.
                if (p.second <= list.size()) {
                    list.add(p.second, p.first);

                    host.notifyInserted(p.second);

                    positioner.setPosition(p.second);
                } else {
                    // An item that no longer fits is dropped, and its ad is destroyed.
                    BaseAd ad = host.findAd(p.first);
                    if (ad != null) {
                        ad.destroy();
                    }
                }
            }

            pairs.clear();
            // Set to null so a second call does nothing until buildFrom or setPairs supplies new
            // pairs.
            pairs = null;
        }
    }

    public interface InsertionCallback<T> {
        void notifyInserted(int position);

        BaseAd findAd(T item);
    }
}
