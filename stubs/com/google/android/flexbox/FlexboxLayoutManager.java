// Stand-in for Google's flexbox-layout (flexbox): a layout manager for the support library's RecyclerView that places the items in one line, in a column (FlexDirection.COLUMN) or else in a row, spreads them with JustifyContent.SPACE_BETWEEN when they leave space, and scrolls along the line when they don't fit.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private int flexDirection;
    private int justifyContent;
    /** How far the line is scrolled, in pixels. */
    private int offset;
    /** Length of all items along the line. */
    private int contentLength;

    public FlexboxLayoutManager(Context context) {
    }

    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    private boolean isColumn() {
        return flexDirection == FlexDirection.COLUMN;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        if (count == 0) {
            offset = 0;
            contentLength = 0;
            return;
        }
        View[] views = new View[count];
        contentLength = 0;
        // Every item is bound and laid out at once, in a single line, where the library wraps
        // items onto further lines and recycles those off screen.
        for (int i = 0; i < count; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            views[i] = view;
            contentLength += isColumn() ? getDecoratedMeasuredHeight(view) : getDecoratedMeasuredWidth(view);
        }
        int space = lineLength() - contentLength;
        // Only SPACE_BETWEEN spreads items; any other value packs them at the start, where the
        // library also centres them, ends them or spaces them around.
        int gap = justifyContent == JustifyContent.SPACE_BETWEEN && space > 0 && count > 1 ? space / (count - 1) : 0;
        offset = Math.max(0, Math.min(offset, contentLength - lineLength()));
        int position = (isColumn() ? getPaddingTop() : getPaddingLeft()) - offset;
        for (View view : views) {
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            if (isColumn()) {
                layoutDecoratedWithMargins(view, getPaddingLeft(), position, getPaddingLeft() + width, position + height);
                position += height + gap;
            } else {
                layoutDecoratedWithMargins(view, position, getPaddingTop(), position + width, getPaddingTop() + height);
                position += width + gap;
            }
        }
    }

    private int lineLength() {
        return isColumn() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    public boolean canScrollVertically() {
        return isColumn();
    }

    @Override
    public boolean canScrollHorizontally() {
        return !isColumn();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int moved = scrollBy(dy);
        offsetChildrenVertical(-moved);
        return moved;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int moved = scrollBy(dx);
        offsetChildrenHorizontal(-moved);
        return moved;
    }

    /** Moves the line by at most delta pixels, not past its start or end; returns the move made. */
    private int scrollBy(int delta) {
        int max = Math.max(0, contentLength - lineLength());
        int target = Math.max(0, Math.min(offset + delta, max));
        int moved = target - offset;
        offset = target;
        return moved;
    }
}
