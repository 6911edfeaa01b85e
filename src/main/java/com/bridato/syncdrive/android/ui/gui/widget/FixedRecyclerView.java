/*
 * A RecyclerView that changes only the answer to the vertical scroll check. For upward or zero
 * direction it reports scrolling as possible when either the stock check agrees or the first
 * attached child has been pushed above the top edge. Downward checks go to RecyclerView unchanged.
 */
package com.bridato.syncdrive.android.ui.gui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FixedRecyclerView extends RecyclerView{
    public FixedRecyclerView(Context context) {
        super(context);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Upward scrolling is also reported as possible while the first child sits above the top edge
    @Override
    public boolean canScrollVertically(int direction) {
        boolean canScroll = true;
        // Zero is handled together with upward directions, so a call with 0 also goes through the
        // extra child test.
        if(direction <=0) {
            // Without a layout manager the stock check is skipped and treated as false, leaving
            // the child test to decide.
            boolean is21Min = getLayoutManager() != null && super.canScrollVertically(direction);
            // getChildAt(0) is the first child currently attached, not necessarily adapter
            // position 0; a top of, say, -12 pixels makes this true.
            boolean isFirstItemBelowBoundaries = getChildAt(0) != null && getChildAt(0).getTop() < 0;
            canScroll = is21Min || isFirstItemBelowBoundaries;
        } else {
            canScroll = super.canScrollVertically(direction);
        }
        return canScroll;
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }
}
