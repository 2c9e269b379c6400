/*
 * Works out per-item offsets from the layout manager's span count. Only the first row gets a top
 * gap, so the bottom gap of each row alone separates it from the next.
 */
package com.prilelor.terminal.customview.dargListview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts space left, right and below every item, and above the items of the first row.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Any layout other than a grid counts as one column. With a span count of 3, positions 0,
        // 1 and 2 get the top gap.
        int spanCount = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        if (parent.getChildLayoutPosition(view) < spanCount) {
            outRect.top = space;
        }
    }
}
