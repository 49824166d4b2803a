/*
 * Reserves space around each comment-list row and draws vertical and horizontal divider lines for
 * it, choosing both by the row's view type from the layout manager. getItemOffsets passes that
 * type to setInsets, and onDraw calls getItemOffsets again to rebuild the same inset rectangle, so
 * the lines line up with the space reserved for the row. The row's neighbours also shape the
 * lines: whether it is the first row, whether it is the last row (a trailing type 5 row doesn't
 * count), and whether the next row is type 3. In right-to-left layouts every horizontal coordinate
 * is mirrored.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.view.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import minelio.norderia.com.internal.AppUtils;

public class CommentItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Read once in the constructor, so a layout direction change after construction is not picked
     * up.
     */
    private boolean isRtl;

    /**
     * Insets in pixels for view types 1 to 4, written as left/right for a left-to-right layout;
     * setInsets swaps left and right when isRtl is set.
     */
    private int firstLeftInset, firstRightInset, firstTopInset, firstBottomInset;
    private int secondLeftInset, secondRightInset, secondTopInset, secondBottomInset;
    private int thirdLeftInset, thirdRightInset, thirdTopInset, thirdBottomInset;
    private int fourthLeftInset, fourthRightInset, fourthTopInset, fourthBottomInset;

    private int dividerHeightSmall;
    private int dividerColor;
    private Paint dividerPaint;
    /**
     * The start offset is the x of the main vertical line, measured from x = 0 in LTR and back
     * from contentRect.right in RTL; the side inset is the x of the second vertical line used by
     * types 2 and 4.
     */
    private int dividerStartOffset, dividerEndOffset, dividerSideInset;
    private int dividerThickness, dividerTopOffset;


    /**
     * Scratch rectangles reused for every child in onDraw: contentRect gets the decorated bounds
     * with margins, childInsetRect the offsets from getItemOffsets.
     */
    private final Rect contentRect = new Rect();
    private final Rect childInsetRect = new Rect();

    /**
     * The ampoled flag narrows the geometry: a 18dp instead of 50dp left inset for type 3 and a
     * 32dp instead of 64dp divider start offset.
     */
    public CommentItemDecoration(Context context, boolean ampoled) {

        isRtl = VideoderUtils.isRtlLayout(context);

        firstLeftInset = AppUtils.dpToPx(8);
        firstRightInset = AppUtils.dpToPx(8);
        firstBottomInset = AppUtils.dpToPx(16);
        firstTopInset = AppUtils.dpToPx(14);

        secondLeftInset = AppUtils.dpToPx(42);
        secondRightInset = AppUtils.dpToPx(8);
        secondBottomInset = AppUtils.dpToPx(16);
        secondTopInset = AppUtils.dpToPx(14);

        thirdLeftInset = AppUtils.dpToPx(ampoled ? 18 : 50);
        thirdRightInset = AppUtils.dpToPx(18);
        thirdTopInset = AppUtils.dpToPx(14);
        thirdBottomInset= AppUtils.dpToPx(14);

        fourthLeftInset = AppUtils.dpToPx(18);
        fourthRightInset = AppUtils.dpToPx(18);
        fourthTopInset = AppUtils.dpToPx(18);
        fourthBottomInset = AppUtils.dpToPx(1);

        // The colour is resolved from the theme attribute only here, so a later theme change does
        // not recolour the lines.
        dividerColor = ATHUtil.resolveColor(context, R.attr.dividerBackgroundElevation2);
        dividerHeightSmall = AppUtils.dpToPx(1);
        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);

        dividerStartOffset = AppUtils.dpToPx(ampoled ? 32 : 64);
        dividerEndOffset = AppUtils.dpToPx(13);
        dividerSideInset = AppUtils.dpToPx(32);
        dividerThickness = AppUtils.dpToPx(1);
        dividerTopOffset = AppUtils.dpToPx(15);
    }


    // Draws the divider lines of each child according to its view type (1 to 4).
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Bounds and view types both come from the layout manager, so without one nothing can be
        // placed.
        if (parent.getLayoutManager() == null) {
            return;
        }
        canvas.save();

        int childCount = parent.getChildCount();

        int position;

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (child == null) continue;

            boolean isNextItemReply = false;
            boolean isFirst = false;
            boolean isLast = false;

            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
            // getAdapterPosition gives -1 (NO_POSITION) when the holder has no current adapter
            // position, for example while updates are pending.
            position = viewHolder != null ? viewHolder.getAdapterPosition() : -1;

            RecyclerView.Adapter adapter = parent.getAdapter();
            if (adapter != null) {
                // True only when a next item exists, which keeps getItemViewType(position + 1)
                // inside the list; with 5 items and position 4, 4 <= 4 makes it false.
                boolean isVideoHolder = !((adapter.getItemCount() - 1) <= position);
                isNextItemReply = isVideoHolder && adapter.getItemViewType(position + 1) == 3;
                isFirst = position == 0;
                isLast = (position == adapter.getItemCount() - 1);
                // A trailing loading-more row (type 5) is ignored: with 10 items, position 8 and
                // item 9 of type 5, the row at 8 counts as last.
                if (!isLast && position == adapter.getItemCount() - 2) {
                    int loadingMorePosition = position + 1;
                    isLast = adapter.getItemViewType(loadingMorePosition) == 5;
                }
            }

            // contentRect covers the child plus its decoration insets and margins; subtracting the
            // childInsetRect edges gives back the child's own area.
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, contentRect);
            getItemOffsets(childInsetRect, child, parent, null);

            int viewType = getViewType(child, parent);

            // Types other than 1 to 4 draw nothing.
            switch (viewType) {
                case 1:
                    int startX;
                    if (!isRtl) startX = dividerStartOffset;
                    else  startX = contentRect.right - dividerStartOffset;
                    int bottom = contentRect.bottom;
                    // Spans only the bottom inset band, from the child's bottom edge down to the
                    // decorated bottom; in RTL the signed thickness puts the right edge left of
                    // startX.
                    canvas.drawRect(startX, contentRect.bottom - childInsetRect.bottom , startX + (isRtl ? -dividerThickness : dividerThickness), bottom, dividerPaint);

                    break;

                case 2:
                    if (!isRtl) startX = dividerStartOffset;
                    else  startX = contentRect.right - dividerStartOffset;
                    int top = contentRect.top + childInsetRect.top;
                    // For the last row, top equals bottom, so the rectangle has zero height and no
                    // line runs past that row's top.
                    bottom = (isLast ? contentRect.top + childInsetRect.top : contentRect.bottom);
                    canvas.drawRect(startX, top, startX + (isRtl ? -dividerThickness : dividerThickness), bottom, dividerPaint);

                    int startX1;
                    if (!isRtl) startX1 = dividerSideInset;
                    else  startX1 = contentRect.right - dividerSideInset;
                    int endX;
                    if (!isRtl) endX = contentRect.left + childInsetRect.left;
                    else  endX = contentRect.right - childInsetRect.right;
                    // Vertical middle of the child area; with 1px per dp, decorated 100..200 and
                    // insets of 14 top and 16 bottom, the area is 114..184 and startY is 114 + 35
                    // = 149.
                    int startY = contentRect.top + childInsetRect.top + (int) ((contentRect.bottom - childInsetRect.bottom - (contentRect.top + childInsetRect.top)) / 2f);
                    // Horizontal line from the side-inset x to the child's leading edge.
                    canvas.drawRect(startX1, startY, endX, startY + dividerThickness, dividerPaint);

                    startY = startY + dividerThickness;
                    // endX is reused here as the signed width of the short vertical segment.
                    endX = (isRtl ? -dividerThickness : dividerThickness);
                    if (!isRtl) startX1 = dividerSideInset;
                    else  startX1 = contentRect.right - dividerSideInset;
                    // Vertical segment from the decorated top down to just below the horizontal
                    // line, meeting it at the side-inset x as an elbow.
                    canvas.drawRect(startX1, contentRect.top, startX1 + endX, startY, dividerPaint);
                    break;

                case 3:
                    if (!isRtl) startX = dividerStartOffset;
                    else  startX = contentRect.right - dividerStartOffset;
                    // Only the first row starts at its child top and only the last row ends there,
                    // so consecutive rows join into one unbroken vertical line.
                    top = (isFirst ? contentRect.top + childInsetRect.top : contentRect.top);
                    bottom = (isLast ? contentRect.top + childInsetRect.top : contentRect.bottom);
                    canvas.drawRect(startX, top, startX + (isRtl ? -dividerThickness : dividerThickness), bottom, dividerPaint);
                    // When the next row is also type 3, a horizontal line runs along this row's
                    // bottom edge from the main line to dividerEndOffset short of the trailing
                    // edge.
                    if (isNextItemReply) {
                        int left;
                        if (!isRtl) left = dividerStartOffset;
                        else  left = contentRect.right - dividerStartOffset;
                        int right;
                        if (!isRtl) right = contentRect.right - dividerEndOffset;
                        else  right = dividerEndOffset;
                        bottom = contentRect.bottom;
                        canvas.drawRect(left, bottom, right, bottom + dividerThickness, dividerPaint);
                    }
                    break;

                case 4:
                    // Type 4 gets a vertical line at the side-inset x over the full decorated
                    // height.
                    top = contentRect.top;
                    bottom = contentRect.bottom;

                    if (!isRtl) startX = dividerSideInset;
                    else  startX = contentRect.right - dividerSideInset;
                    canvas.drawRect(startX, top,
                            startX + (isRtl ? -dividerThickness : dividerThickness), bottom, dividerPaint);

                    int left = (!isRtl ?
                            contentRect.left : contentRect.right);
                    int right = (!isRtl ?
                            contentRect.left + childInsetRect.left : contentRect.right - childInsetRect.right);

                    // Horizontal line from the decorated leading edge to the child's leading edge,
                    // dividerTopOffset below the child's top.
                    top = contentRect.top  + childInsetRect.top + dividerTopOffset;
                    bottom = top + dividerThickness;
                    canvas.drawRect(left, top, right, bottom, dividerPaint);
                    break;
            }
        }

        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the view type decides the offsets; state is not read, which lets onDraw pass null.
        setInsets(rect, getViewType(view, parent));
    }

    /**
     * Writes the insets into the given rect; any type without a case, such as the type 5 loading
     * row, gets no extra space.
     */
    public void setInsets(Rect inset, int viewType) {
        switch (viewType) {
            case 1:
                inset.set(isRtl ? firstRightInset : firstLeftInset, firstTopInset,
                        isRtl ? firstLeftInset : firstRightInset, firstBottomInset);
                break;
            case 2:
                inset.set(isRtl ? secondRightInset : secondLeftInset, secondTopInset,
                        isRtl ? secondLeftInset : secondRightInset, secondBottomInset);
                break;
            case 3:
                inset.set(isRtl ? thirdRightInset : thirdLeftInset, thirdTopInset,
                        isRtl ? thirdLeftInset : thirdRightInset, thirdBottomInset);
                break;
            case 4:
                inset.set(isRtl ? fourthRightInset : fourthLeftInset, fourthTopInset,
                        isRtl ? fourthLeftInset : fourthRightInset, fourthBottomInset);
                break;
            default:
                inset.set(0, 0, 0, 0);

        }
    }

    // Falls back to view type 3 when the type can't be resolved from the layout manager.
    int getViewType(View view, RecyclerView parent) {
        // The layout manager reads the type from the view's holder, so it is the adapter's type
        // for that row.
        return (parent == null || view == null) || (parent.getLayoutManager() == null) ?
                3 : parent.getLayoutManager().getItemViewType(view);
    }

}
