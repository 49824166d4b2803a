/*
 * Tells a GridLayoutManager how many columns each uploader page item spans, keyed by view type.
 * Full-width rows take all spanCount columns, media cards of types 4 and 5 take one column, and
 * type 999 items ask their ad. The types agree with UploaderPageItemDecoration.isFullSpan except
 * unknown types, which span the whole row here.
 */
package com.welrabex.videoderbeta.fragments.uploader.page.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.welrabex.videoderbeta.fragments.uploader.page.presenter.adapter.UploaderPageAdapterView;

public class UploaderPageSpanSizeLookup
        extends GridLayoutManager.SpanSizeLookup{


    private UploaderPageAdapterView pageAdapter;
    private RecyclerView recyclerView;
    private int spanCount;

    public UploaderPageSpanSizeLookup(@NonNull RecyclerView recyclerView,
                                           int spanCount, UploaderPageAdapterView pageAdapter) {

        this.recyclerView       = recyclerView;
        this.pageAdapter        = pageAdapter;
        this.spanCount          = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        // The type is read from the RecyclerView's current adapter, while ad items are looked up
        // in pageAdapter; both must describe the same positions.
        int viewType =recyclerView.getAdapter()
                            .getItemViewType(position);

        switch(viewType) {
            case 1:
            case 2:
            case 3:
            case 6:
            case 9:
            case 10:
            case 8:

            case 998:


                // With a spanCount of 2, each of these rows fills the full width.
                return spanCount;

            // media cards share a row
            case 4:
            case 5:

                // With a spanCount of 2, two consecutive type 4 cards sit side by side.
                return 1;

            // the item itself decides whether it spans the whole row
            case 999:

                // If the position is beyond pageAdapter or is not an ad there, the item takes the
                // whole row.
                if(pageAdapter!=null
                        && position < pageAdapter.getItemCount()
                            && pageAdapter
                                .getItem(position).getType()
                                    == 999){
                        return pageAdapter
                                    .getItem(position).getAd()
                                            .isFullSpan() ?
                                                    spanCount:1;
                }else{
                    return spanCount;
                }

            default:

                return spanCount;
        }
    }


}
