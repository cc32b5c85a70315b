/*
 * Adds spacing around RecyclerView items through getItemOffsets: a left gap before every item
 * except the first, and the same top and bottom gap on all of them.
 */
package com.torrolin.videomerge.gallery;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts horizontalSpace pixels between neighbouring items and verticalSpace above and below each.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpace;
    private final int verticalSpace;

    public SpacesItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 gets no left gap so the first item sits flush with the start; a view with no
        // adapter position (-1) also gets none.
        outRect.left = parent.getChildAdapterPosition(view) > 0 ? horizontalSpace : 0;
        outRect.top = verticalSpace;
        outRect.bottom = verticalSpace;
    }
}
