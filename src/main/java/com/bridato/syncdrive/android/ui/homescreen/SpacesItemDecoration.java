/*
 * Gives every RecyclerView item the same inset on all four sides.
 */
package com.bridato.syncdrive.android.ui.homescreen;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacesItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.right = spacing;
        outRect.left = spacing;
        outRect.bottom = spacing;
        outRect.top = spacing;
    }
}
