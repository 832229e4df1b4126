/*
 * Stand-in for com.arasthel.spannedgridlayoutmanager.SpannedGridLayoutManager (not published in a
 * usable form): a RecyclerView layout manager that places items on a grid of square cells, spanCount cells
 * wide, each item taking the cells its SpanSize asks for at the first free place (row by row). Only the
 * children whose frames are on screen are attached; scrolling moves them and fills or recycles the rest.
 */
package com.arasthel.spannedgridlayoutmanager;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public class SpannedGridLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Only VERTICAL exists in this stub, unlike the library, which also offers HORIZONTAL; so
     * scrolling, getSize and the padding helpers here all assume a vertical grid.
     */
    public enum Orientation {
        VERTICAL
    }

    public enum Direction {
        START, END
    }

    public static class SpanSizeLookup {

        private final Function1<Integer, SpanSize> lookup;

        public SpanSizeLookup(Function1<Integer, SpanSize> lookup) {
            this.lookup = lookup;
        }

        SpanSize getSpanSize(int position) {
            return lookup.invoke(position);
        }
    }

    private final Orientation orientation;
    private final int spanCount;
    private SpanSizeLookup spanSizeLookup;
    private boolean itemOrderIsStable;

    /** The grid frames of all items, without scroll or padding. */
    private final List<Rect> gridFrames = new ArrayList<>();
    private int gridWidth = -1;
    /** Frames of the attached children, which subclasses may adjust while measuring. */
    private final Map<Integer, Rect> childFrames = new HashMap<>();
    private int scroll;

    /**
     * Any spanCount is taken as given here, whereas the library throws InvalidMaxSpansException
     * for a spanCount below 1.
     */
    public SpannedGridLayoutManager(Orientation orientation, int spanCount) {
        this.orientation = orientation;
        this.spanCount = spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
        gridFrames.clear();
        requestLayout();
    }

    public void setItemOrderIsStable(boolean itemOrderIsStable) {
        this.itemOrderIsStable = itemOrderIsStable;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        childFrames.clear();
        computeGrid(state.getItemCount());
        scroll = Math.max(0, Math.min(scroll, getContentSize() - getSize()));
        fillGap(Direction.END, recycler, state);
    }

    /** Places every item on the grid; kept between layouts while the item order is stable. */
    private void computeGrid(int itemCount) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (itemOrderIsStable && gridWidth == width && gridFrames.size() == itemCount) {
            return;
        }
        gridWidth = width;
        gridFrames.clear();
        int cell = spanCount > 0 ? width / spanCount : 0;
        List<boolean[]> rows = new ArrayList<>();
        for (int position = 0; position < itemCount; position++) {
            SpanSize size = spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : new SpanSize(1, 1);
            // A width above spanCount is cut down to spanCount in this stub, where the library
            // throws InvalidSpanSizeException for such a width instead of placing the item.
            int spanWidth = Math.max(1, Math.min(size.width, spanCount));
            int spanHeight = Math.max(1, size.height);
            int row = 0;
            int column = 0;
            search:
            for (row = 0; ; row++) {
                for (column = 0; column + spanWidth <= spanCount; column++) {
                    if (isFree(rows, row, column, spanWidth, spanHeight)) {
                        break search;
                    }
                }
            }
            for (int r = row; r < row + spanHeight; r++) {
                while (rows.size() <= r) {
                    rows.add(new boolean[spanCount]);
                }
                for (int c = column; c < column + spanWidth; c++) {
                    rows.get(r)[c] = true;
                }
            }
            gridFrames.add(new Rect(column * cell, row * cell, (column + spanWidth) * cell, (row + spanHeight) * cell));
        }
    }

    private static boolean isFree(List<boolean[]> rows, int row, int column, int spanWidth, int spanHeight) {
        for (int r = row; r < row + spanHeight && r < rows.size(); r++) {
            for (int c = column; c < column + spanWidth; c++) {
                if (rows.get(r)[c]) {
                    return false;
                }
            }
        }
        return true;
    }

    private int getContentSize() {
        int bottom = 0;
        for (Rect frame : gridFrames) {
            bottom = Math.max(bottom, frame.bottom);
        }
        return bottom + getPaddingStartForOrientation() + getPaddingEndForOrientation();
    }

    protected Map<Integer, Rect> getChildFrames() {
        return childFrames;
    }

    /** Measures a child to its frame; subclasses may adjust the frame in getChildFrames(). */
    protected void measureChild(int position, View child) {
        Rect frame = childFrames.get(position);
        child.measure(View.MeasureSpec.makeMeasureSpec(frame.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(frame.height(), View.MeasureSpec.EXACTLY));
    }

    protected int getScroll() {
        return scroll;
    }

    protected void setScroll(int scroll) {
        this.scroll = scroll;
    }

    /** The size of the scrolling direction. */
    protected int getSize() {
        return getHeight();
    }

    protected int getPaddingStartForOrientation() {
        return getPaddingTop();
    }

    protected int getPaddingEndForOrientation() {
        return getPaddingBottom();
    }

    public int getFirstVisiblePosition() {
        View first = getChildAt(0);
        return first != null ? getPosition(first) : -1;
    }

    public int getLastVisiblePosition() {
        View last = getChildAt(getChildCount() - 1);
        return last != null ? getPosition(last) : -1;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = scrollBy(-dy, state);
        Direction direction = dy > 0 ? Direction.END : Direction.START;
        recycleChildrenOutOfBounds(direction, recycler);
        fillGap(direction, recycler, state);
        return -scrolled;
    }

    /** Scrolls the content by delta (positive moves it down), kept within its bounds; answers the delta applied. */
    protected int scrollBy(int delta, RecyclerView.State state) {
        int newScroll = Math.max(0, Math.min(scroll - delta, Math.max(0, getContentSize() - getSize())));
        delta = scroll - newScroll;
        scroll = newScroll;
        offsetChildrenVertical(delta);
        return delta;
    }

    private boolean isVisible(Rect frame) {
        int top = frame.top - scroll + getPaddingTop();
        int bottom = frame.bottom - scroll + getPaddingTop();
        return bottom > 0 && top < getSize();
    }

    /** Removes and recycles the children whose frames left the screen. */
    protected void recycleChildrenOutOfBounds(Direction direction, RecyclerView.Recycler recycler) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int position = getPosition(child);
            Rect frame = childFrames.get(position);
            if (frame == null || !isVisible(frame)) {
                childFrames.remove(position);
                removeAndRecycleView(child, recycler);
            }
        }
    }

    /** Attaches, measures and lays out the items whose frames are on screen and not attached yet. */
    protected void fillGap(Direction direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
        for (int position = 0; position < gridFrames.size() && position < state.getItemCount(); position++) {
            if (childFrames.containsKey(position) || !isVisible(gridFrames.get(position))) {
                continue;
            }
            View child = recycler.getViewForPosition(position);
            int index = 0;
            while (index < getChildCount() && getPosition(getChildAt(index)) < position) {
                index++;
            }
            addView(child, index);
            childFrames.put(position, new Rect(gridFrames.get(position)));
            measureChild(position, child);
            Rect frame = childFrames.get(position);
            int left = getPaddingLeft();
            int top = getPaddingTop() - scroll;
            layoutDecorated(child, left + frame.left, top + frame.top, left + frame.right, top + frame.bottom);
        }
    }
}
