/*
 * Sets section page column widths for GridLayoutManager: single media and media list cards take
 * one column, while uploader rows and any other type take the whole row. setSectionItems should
 * get the same SectionView the adapter uses; until then every position is full width.
 */
package com.welrabex.videoderbeta.fragments.home.feed.view.adapter.section;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import com.welrabex.videoderbeta.fragments.home.feed.presenter.list.section.SectionView;
import com.welrabex.videoderbeta.fragments.home.feed.model.SectionAdapterItem;
import minelio.norderia.com.internal.AppUtils;

/**
 * Calculates span sizes for the section page {@link SectionView}
 */
public class SectionSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    SectionView sectionItems;
    int spanCount;

    public SectionSpanSizeLookup(Context context) {
        int columnWidth = AppUtils.dpToPx(200f);
        // Columns are about 200dp wide, with at least 2. If 200dp is 600px on a 1080px screen,
        // 1080/600 truncates to 1 and Math.max raises it to 2.
        spanCount = Math.max(2, (int) (AppUtils.getScreenWidth(context) / columnWidth));
    }

    @Override
    public int getSpanSize(int position) {
        if (sectionItems==null)
            return spanCount;

        SectionAdapterItem item = sectionItems.getItem(position);

        int spanSize = spanCount;

        switch (item.getType()){

            case 0:
            case 1:
                spanSize = 1;
                break;
            case 2:

                spanSize = spanCount;
                break;
        }

        return spanSize;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSectionItems(SectionView sectionItems) {
        this.sectionItems = sectionItems;
    }
}
