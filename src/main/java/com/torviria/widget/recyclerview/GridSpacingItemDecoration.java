/*
 * Sets horizontal insets for each item so that grid columns are separated by a fixed spacing. For
 * a GridLayoutManager it splits the spacing between neighbouring items by column and span size,
 * and swaps the sides in right-to-left layouts. For a StaggeredGridLayoutManager every item gets
 * the full spacing on both sides. Other layout managers leave the insets untouched.
 */
package com.torviria.widget.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 默认间隔提供
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

	/**
	 * This is the divisor for each column's share of the spacing. It is fixed at construction and
	 * is not read back from the layout manager.
	 */
	private final int spanCount;
	private final int spacing;
	private final boolean includeEdge;

	public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
		this.spanCount = spanCount;
		this.spacing = spacing;
		this.includeEdge = includeEdge;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		RecyclerView.LayoutManager mLayoutManager = parent.getLayoutManager();

		if (mLayoutManager instanceof GridLayoutManager) {
            GridLayoutManager mGridLayoutManager = (GridLayoutManager) mLayoutManager;
            int spanSize = mGridLayoutManager.getSpanSizeLookup().getSpanSize(position);
            int column = mGridLayoutManager.getSpanSizeLookup().getSpanIndex(position, mGridLayoutManager.getSpanCount());
			int direction = ViewCompat.getLayoutDirection(parent);
            boolean isRtl = (direction == View.LAYOUT_DIRECTION_RTL);
            if (!includeEdge) {
                if (isRtl) {
                    outRect.right = column * spacing / spanCount;
                    outRect.left = spacing - (column + spanSize) * spacing / spanCount;
                } else {
                    // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right insets of
                    // 0/20, 10/10 and 20/0. Each gap between neighbours therefore sums to 30, and
                    // the outer edges get none.
                    outRect.left = column * spacing / spanCount;
                    outRect.right = spacing - (spanSize + column) * spacing / spanCount;
                }
            } else {
                if (isRtl) {
                    outRect.right = spacing - column * spacing / spanCount;
                    outRect.left = (spanSize + column) * spacing / spanCount;
                } else {
                    // Edge mode also pads the outer sides. With spanCount 3 and spacing 30, column
                    // 0 gets left 30 and right 10.
                    outRect.left = spacing - column * spacing / spanCount;
                    outRect.right = (spanSize + column) * spacing / spanCount;
                }
            }
		} else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
			StaggeredGridLayoutManager mStaggeredGridLayoutManager = (StaggeredGridLayoutManager) mLayoutManager;
			outRect.left = spacing;
			outRect.right = spacing;
		}
	}
}
