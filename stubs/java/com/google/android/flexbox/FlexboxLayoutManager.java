// Stand-in for Flexbox (com.google.android.flexbox.FlexboxLayoutManager): a RecyclerView layout
// manager that lays items left to right in rows that wrap to the next row when the width is used up,
// each row as tall as its tallest item, the rows placed at the start or centred (justify content).
// It scrolls vertically; only the items in view are attached.
package com.google.android.flexbox;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int flexDirection = FlexDirection.ROW;
    private int justifyContent = JustifyContent.FLEX_START;
    /** Each item's place, including its margins, in content coordinates. */
    private final List<Rect> frames = new ArrayList<>();
    private int contentHeight;
    private int scrollY;

    public FlexboxLayoutManager(Context context) {}

    public int getFlexDirection() {
        return flexDirection;
    }

    public void setFlexDirection(int flexDirection) {
        // Only ROW is accepted here, unlike the Flexbox library, which also takes ROW_REVERSE,
        // COLUMN and COLUMN_REVERSE.
        if (flexDirection != FlexDirection.ROW) throw new IllegalArgumentException("only FlexDirection.ROW is supported");
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public int getJustifyContent() {
        return justifyContent;
    }

    public void setJustifyContent(int justifyContent) {
        // Only FLEX_START and CENTER are accepted here, unlike the Flexbox library, which also
        // takes FLEX_END, SPACE_BETWEEN and SPACE_AROUND.
        if (justifyContent != JustifyContent.FLEX_START && justifyContent != JustifyContent.CENTER) {
            throw new IllegalArgumentException("unsupported justify content: " + justifyContent);
        }
        this.justifyContent = justifyContent;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // This stub gives plain RecyclerView.LayoutParams, so no item carries flex grow, shrink or
        // align-self settings, unlike the Flexbox library, which gives its own
        // FlexboxLayoutManager.LayoutParams with those attributes.
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        frames.clear();
        int count = state.getItemCount();
        int left = getPaddingLeft(), width = getWidth() - getPaddingLeft() - getPaddingRight();
        int y = getPaddingTop(), rowStart = 0, rowWidth = 0, rowHeight = 0;
        for (int i = 0; i < count; i++) {
            View view = recycler.getViewForPosition(i);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            recycler.recycleView(view);
            if (rowWidth > 0 && rowWidth + w > width) {
                placeRow(rowStart, i, left, width - rowWidth);
                y += rowHeight;
                rowStart = i;
                rowWidth = 0;
                rowHeight = 0;
            }
            frames.add(new Rect(rowWidth, y, rowWidth + w, y + h));
            rowWidth += w;
            rowHeight = Math.max(rowHeight, h);
        }
        placeRow(rowStart, count, left, width - rowWidth);
        contentHeight = y + rowHeight + getPaddingBottom();
        scrollY = Math.max(0, Math.min(scrollY, contentHeight - getHeight()));
        fill(recycler);
    }

    /** Moves items [from, to) of a row from x 0 to their place, given the row's free width. */
    private void placeRow(int from, int to, int left, int free) {
        int shift = left + (justifyContent == JustifyContent.CENTER ? Math.max(0, free) / 2 : 0);
        for (int i = from; i < to; i++) frames.get(i).offset(shift, 0);
    }

    /** Attaches and places the items that are in view, and recycles the rest. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        for (int i = 0; i < frames.size(); i++) {
            Rect f = frames.get(i);
            if (f.bottom <= scrollY || f.top >= scrollY + getHeight()) continue;
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            layoutDecoratedWithMargins(view, f.left, f.top - scrollY, f.right, f.bottom - scrollY);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(scrollY + dy, contentHeight - getHeight()));
        int moved = target - scrollY;
        if (moved != 0) {
            scrollY = target;
            fill(recycler);
        }
        return moved;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= frames.size()) return;
        scrollY = frames.get(position).top;
        requestLayout();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollY;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentHeight;
    }
}
