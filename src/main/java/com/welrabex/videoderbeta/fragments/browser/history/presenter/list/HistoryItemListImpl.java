/*
 * Keeps an ordered list of HistoryItem rows built from pages of HistoryEntry objects, putting a
 * date header before each run of entries that share a display date. setEntries appends,
 * setEmptyState resets, and removeItem deletes an entry plus any header left without entries. Each
 * change is reported to the adapter listener when one is set: inserts and removals as exact
 * ranges, resets as a full refresh.
 */
package com.welrabex.videoderbeta.fragments.browser.history.presenter.list;

import android.content.Context;

import com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryEntry;
import com.welrabex.videoderbeta.fragments.browser.history.view.adapter.item.HistoryItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import java.util.ArrayList;
import java.util.List;

// item types: 1 = date header, 2 = history entry, 3 = empty placeholder
public class HistoryItemListImpl implements HistoryItemList {
    private ArrayList<HistoryItem> items;
    private Context context;
    /**
     * Null until the presenter attaches a view, and null again after detach; every notification is
     * skipped while it is null.
     */
    private FeedAdapter adapterListener;

    public HistoryItemListImpl(Context ctx) {
        context = ctx;
        items = new ArrayList<>();
    }

    @Override
    public void setEmptyState(boolean empty) {
        items.clear();
        if (empty) {
            items.add(new HistoryItem(HistoryItem.TYPE_LABEL_NO_RESULTS));
        }
        if (adapterListener != null)
            adapterListener.notifyDataSetChanged();
    }

    @Override
    public void setEntries(List<HistoryEntry> entries) {
        // countBefore marks where the new rows start, for the insert notice.
        int countBefore = getCount();
        int count = items.size();
        String lastDate = "";
        // The last existing row seeds lastDate, so a page continuing the previous page's date adds
        // no second header. Example: the list ends with a Today entry and the page holds Today,
        // Yesterday, Yesterday; only a Yesterday header is added, so 4 rows are inserted. A
        // trailing placeholder leaves lastDate empty, so the first entry gets a header.
        if (count > 0) {
            HistoryItem item = items.get(count - 1);
            if (item.type == HistoryItem.TYPE_LABEL) {
                lastDate = item.label;
            } else if (item.type == HistoryItem.TYPE_SITE) {
                lastDate = item.bookmark.getDisplayDate(context);
            }
        }

        for (HistoryEntry item : entries) {
            String newDate = item.getDisplayDate(context);
            if (!newDate.equals(lastDate)) {
                items.add(new HistoryItem(newDate));
                lastDate = newDate;
            }
            items.add(new HistoryItem(item));
        }

        // An empty page still sends an insert notice, with a count of 0.
        if (adapterListener != null)
            adapterListener.notifyItemRangeInserted(countBefore, getCount() - countBefore);
    }

    @Override
    public void removeItem(int position) {
        // the date header goes too when no entry of its date follows
        boolean remove = false;
        // Example: with rows [Today header, A, Yesterday header, B], removing B at 3 finds a
        // header at 2 and nothing after it, so both go. Removing A at 1 finds the Yesterday header
        // next, so the Today header goes too.
        if (position > 0) {
            HistoryItem historyItem = getItemAt(position - 1);
            if (historyItem.type == HistoryItem.TYPE_LABEL) {
                if (getCount() > position + 1) {
                    HistoryItem entryItem = getItemAt(position + 1);
                    if ((entryItem.type == HistoryItem.TYPE_SITE &&
                            !entryItem.bookmark.getDisplayDate(context).equals(historyItem.label))
                            || entryItem.type == HistoryItem.TYPE_LABEL) {
                        remove = true;
                    }
                } else {
                    remove = true;
                }
            }
        }

        if (remove) {
            // The higher position is removed first so that position - 1 still points at the
            // header.
            removeAt(position);
            removeAt(position - 1);
        } else
            removeAt(position);
    }

    private void removeAt(int position) {
        // Out-of-range positions, such as -1, are ignored and send no notice.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            if (adapterListener != null)
                adapterListener.notifyItemRemoved(position);
        }
    }

    @Override
    public void setAdapterListener(FeedAdapter list) {
        adapterListener = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HistoryItem getItemAt(int position) {
        // Unlike getItemType, this does no range check, so an invalid position throws from
        // ArrayList.get.
        return items.get(position);
    }

    @Override
    public int getItemType(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position).type;
        }
        // -1 marks an out-of-range position.
        return -1;
    }
}
