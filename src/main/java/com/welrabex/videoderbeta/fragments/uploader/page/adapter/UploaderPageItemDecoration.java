/*
 * Sets the space around each item of the uploader page grid and draws bands of the page background
 * colour over those spaces. getItemOffsets picks a rule by view type: full-width rows get no
 * offsets, while grid cards (types 4, 5, 6) and type 999 go through computeOffsets. computeOffsets
 * reads the column alignment and row-start flags that the BaseFeedItemSpacer superclass keeps for
 * each position. isFullSpan reports which types take a whole row. One insets Rect is shared by all
 * these methods, so every path resets it before writing.
 */
package com.welrabex.videoderbeta.fragments.uploader.page.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.uploader.page.presenter.adapter.UploaderPageAdapterView;
import com.welrabex.videoderbeta.mvp.view.adapter.BaseFeedItemSpacer;
import minelio.norderia.com.internal.AppUtils;

public class UploaderPageItemDecoration
        extends BaseFeedItemSpacer{

    /**
     * getItemOffsets passes this field, not its parent argument, to getChildViewType and to both
     * offset helpers.
     */
    private RecyclerView recyclerView;
    private UploaderPageAdapterView pageAdapter;
    private final Rect bounds = new Rect();
    /**
     * Shared scratch rectangle that is overwritten on every call; callers copy it out and never
     * keep a reference to it.
     */
    private Rect insets = new Rect();
    private Paint dividerPaint;

    private int sectionSpacing;
    private int halfSpacing;

    int topSpacing;
    int bottomSpacing;
    int leftSpacing;
    int rightSpacing;
    int smallSpacing;
    int tinySpacing;



    public UploaderPageItemDecoration(RecyclerView recyclerView,int spanCount,
                                           UploaderPageAdapterView rootAdapter){
        super(recyclerView.getContext(), spanCount);

        this.recyclerView               = recyclerView;
        this.pageAdapter                = rootAdapter;
        this.sectionSpacing             = AppUtils.dpToPx(14.0F);
        // Truncating cast: a sectionSpacing of 29 px gives 14 px.
        this.halfSpacing                = (int)(sectionSpacing/2.0F);
        // The colour is resolved once from the theme attribute, so the bands do not follow a later
        // theme change.
        this.dividerPaint               = new Paint();
        this.dividerPaint
                .setColor(ATHUtil.resolveColor(recyclerView
                                    .getContext(), R.attr.colorBackgroundElevation0));

        // Outer edges get 16 dp, gaps between rows get 12 dp, and the inner sides of grid columns
        // get 8 dp.
        this.topSpacing     = AppUtils.dpToPx(16.0F);
        this.bottomSpacing  = AppUtils.dpToPx(16.0F);
        this.leftSpacing    = AppUtils.dpToPx(16.0F);
        this.rightSpacing   = AppUtils.dpToPx(16.0F);
        this.smallSpacing   = AppUtils.dpToPx(12.0F);
        this.tinySpacing    = AppUtils.dpToPx(8.0F);

    }

    /**
     * Returns -1 when there is no adapter or the view has no valid position. A child being removed
     * reports RecyclerView.NO_POSITION, which is -1.
     */
    private int getChildViewType(RecyclerView parent, View view) {
        if (parent.getAdapter() == null) {
            return -1;
        }
        int pos = parent.getChildAdapterPosition(view);
        if (pos < 0 || pos >= parent.getAdapter().getItemCount()) {
            return -1;
        }
        return parent.getAdapter().getItemViewType(pos);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int adapterPos = parent.getChildAdapterPosition(view);

        // Children that are animating out or are stale have no usable position, so outRect is left
        // as it was passed in.
        if(adapterPos <0 || adapterPos >= parent.getAdapter()
                                                .getItemCount()){
            return;
        }

        // ensureLayout from the base spacer runs before computeOffsets reads itemAlignments and
        // rowStartFlags at this position.
        ensureLayout(adapterPos, parent);

        int viewType = getChildViewType(recyclerView, view);

        if(viewType == -1){
            return;
        }

        switch (viewType) {

            // Full-width rows (types 1, 2, 3, 8, 9, 10) and type 998 all fall through to zero
            // offsets.
            case 1:
            case 2:
            case 3:
            case 9:
            case 10:
            case 8:

            case 998:

                applyEmptyOffsets(recyclerView, view, insets);

                break;

            case 999:

                computeOffsets(recyclerView, view, insets);

                break;

            case 4:
            case 5:
            case 6:

                computeOffsets(recyclerView, view, insets);

                break;

            // Unknown view types get no spacing.
            default:
               insets.set(0, 0, 0, 0);
               break;
        }

        // Rect.set copies the values, so it does not matter that the shared insets are overwritten
        // by the next child.
        outRect.set(insets);
    }



    private void applyEmptyOffsets(RecyclerView parent, View view,Rect insets){

        // The insets are cleared before the guards, so every return leaves them at zero.
        insets.set(0,0,0,0);

        if (parent.getAdapter() == null) {
            return;
        }

        int adapterPos = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();

        if (adapterPos < 0 || adapterPos >= itemCount) {
            return;
        }

        insets.set(0,0,0,0);
    }


    /**
     * Sets insets only for positions that are valid in the adapter. For type 6, or any item with
     * an alignment of 0, 1 or 2, the sides come from the grid column and top and bottom come from
     * the row. Every other case is left at zero.
     */
    private void computeOffsets(RecyclerView parent,
                                View child, Rect insets){

        insets.set(0, 0, 0, 0);

        if (recyclerView.getAdapter() == null) {
            return;
        }

        int adapterPos = parent.getChildAdapterPosition(child);

        if (adapterPos < 0 || adapterPos >= parent.getAdapter().getItemCount()) {
            return;
        }

        int type = parent.getAdapter().getItemViewType(adapterPos);

        // Alignment 0 marks the left column and 1 the right column. 2 is counted as aligned but is
        // in neither column, so it gets tiny spacing on both sides.
        int alignedAt = itemAlignments.get(adapterPos);

        boolean isRightColumn = alignedAt == 1;
        boolean isLeftColumn = alignedAt == 0;
        boolean isRowStart = rowStartFlags.get(adapterPos) == 1;
        boolean isLast = (adapterPos == parent.getAdapter().getItemCount() - 1);

        int top;
        int left;
        int bottom;
        int right;

        switch (type){
            // Type 6 with no column alignment: 16 dp on both sides, 16 dp on top only at a row
            // start (12 dp otherwise), and 16 dp at the bottom only for the last item (12 dp
            // otherwise).
            case 6:

                top = 0;
                left=0;
                bottom = 0;
                right = 0;

                left = leftSpacing;
                right = rightSpacing;

                top = isRowStart? topSpacing:smallSpacing;
                bottom = isLast? bottomSpacing: smallSpacing;

                break;


            default:
                top = 0;
                left=0;
                bottom = 0;
                right = 0;
        }

        // aligned items take their side spacing from the column they sit in
        if(alignedAt == 0
                ||alignedAt == 1
                    || alignedAt == 2){

                // Worked example, left to right, alignment 0 at a row start that is not last: left
                // 16 dp, right 8 dp, top 16 dp, bottom 12 dp. In a right-to-left layout the same
                // item gets right 16 dp and left 8 dp.
                if(!rtlLayout) {


                    left = isLeftColumn ? leftSpacing : tinySpacing;
                    right = isRightColumn ? rightSpacing : tinySpacing;
                }else{
                    right = isLeftColumn? leftSpacing:tinySpacing;
                    left  = isRightColumn? rightSpacing: tinySpacing;
                }

            // Aligned items overwrite top and bottom too, so the type 6 values above are replaced
            // whenever an alignment applies.
            top = isRowStart? topSpacing:smallSpacing;
            bottom = isLast? bottomSpacing: smallSpacing;
        }

        insets.left = left;
        insets.right = right;
        insets.top = top;
        insets.bottom = bottom;

    }

    /**
     * Uses the same types as UploaderPageSpanSizeLookup, so the base spacer and the grid agree on
     * full rows; unknown types count as not full span here.
     */
    @Override
    protected boolean isFullSpan(int viewType, int adapterPosition) {

        switch(viewType){
            case 1:
            case 2:
            case 3:
            case 6:
            case 9:
            case 10:
            case 8:

            case 998:

                return  true;

            case 4:
            case 5:

                return false;

            case 999:

                // For an ad item the answer comes from the ad itself. If the position is beyond
                // the page adapter or holds another type, the item counts as full span.
                if(pageAdapter!=null
                        && adapterPosition < pageAdapter.getItemCount()
                        && pageAdapter
                        .getItem(adapterPosition).getType()
                        == 999){
                    return pageAdapter
                            .getItem(adapterPosition).getAd()
                                .isFullSpan();
                }else{
                    return true;
                }

            default:

                return false;
        }

    }


    /**
     * Paints a band over each child's top and bottom insets, clipped to the list's padded area.
     */
    @Override
    public void onDrawOver(Canvas c,
                             RecyclerView parent, RecyclerView.State state){

        if(parent.getLayoutManager() == null){
            return;
        }

        // save and restore keep the clip from leaking into later drawing on the same canvas.
        c.save();
        final int left;
        final int right;

        left = parent.getPaddingLeft();
        right = parent.getWidth() - parent.getPaddingRight();

        c.clipRect(left, parent.getPaddingTop(), right,
                parent.getHeight() - parent.getPaddingBottom());

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            // The shared insets are rebuilt for each child before its bands are measured.
            applyEmptyOffsets(parent, child,insets);

            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Adding the translation lets the bands follow children while they animate vertically.
            final int bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            final int topDecoration = bottom - insets.bottom;
            // An inset of zero gives an empty band, so nothing is drawn.
            if (topDecoration != bottom) {
                c.drawRect(left, topDecoration, right, bottom, dividerPaint);
            }

            final int top = bounds.top + Math.round(ViewCompat.getTranslationY(child));
            final int bottomDecoration = top + insets.top;
            if (bottomDecoration != top) {
                c.drawRect(left, bottomDecoration, right, top, dividerPaint);
            }
        }
        c.restore();


    }
}
