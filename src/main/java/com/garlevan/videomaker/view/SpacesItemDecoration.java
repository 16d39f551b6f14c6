/*
 * Adds uniform side and bottom spacing to each RecyclerView item, with extra top spacing on the
 * first row. The first row's size is the grid span count, or 1 for any other layout manager, so
 * then only position 0 gets it.
 */
package com.garlevan.videomaker.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    public final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,  RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(outRect, "outRect");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int columnCount = 1;
        // With a span count of 3, positions 0, 1 and 2 get a top of 2 * space and position 3 gets
        // 0.
        if (layoutManager instanceof GridLayoutManager) {
            columnCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        // items in the first row get a double top spacing
        if (parent.getChildLayoutPosition(view) < columnCount) {
            outRect.top = this.space * 2;
        } else {
            // Later rows get no top offset, as the row above already supplies a bottom offset of
            // space.
            outRect.top = 0;
        }
    }
}
