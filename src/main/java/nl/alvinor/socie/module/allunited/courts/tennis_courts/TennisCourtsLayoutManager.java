/*
 * Lays out every adapter item at once in a grid that scrolls both ways. Each item's row, left edge
 * and width come from caller-set lookups, and its height comes from measuring. An item on the same
 * row as the previous one shares its top, while a row change starts at the previous item's bottom.
 * Scrolling moves all children by an offset clamped to the laid-out content size, except view
 * types registered as sticky for that axis, which stay in place. A lookup that is not set yields
 * 0.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

public class TennisCourtsLayoutManager extends RecyclerView.LayoutManager {
    private RecyclerView.Adapter<?> adapter;
    /**
     * This is the scroll offset in pixels, kept within 0 and total minus visible space by the
     * scroll methods and reapplied after each layout.
     */
    private int horizontalScrollOffset;
    private RowLookUp rowLookUp;
    private StartPositionLookUp startPositionLookUp;
    /**
     * This content extent is taken from the last layout and is never less than the visible space,
     * so the scroll limits are never negative.
     */
    private int totalHeight;
    private int totalWidth;
    private int verticalScrollOffset;
    private WidthLookUp widthLookUp;
    /**
     * These view types do not move on vertical or horizontal scroll; they are matched against
     * adapter view types by child index.
     */
    private final Collection<Integer> verticalStickyViewTypes = new ArrayList<>();
    private final Collection<Integer> horizontalStickyViewTypes = new ArrayList<>();

    public TennisCourtsLayoutManager() {
    }

    public void setWidthLookUp(WidthLookUp widthLookUp) {
        this.widthLookUp = widthLookUp;
    }

    @SuppressWarnings("WeakerAccess")
    public void setRowLookUp(RowLookUp rowLookUp) {
        this.rowLookUp = rowLookUp;
    }

    @SuppressWarnings("WeakerAccess")
    public void setStartPositionLookUp(StartPositionLookUp startPositionLookUp) {
        this.startPositionLookUp = startPositionLookUp;
    }

    public void addVerticalStickyViewType(int viewType) {
        verticalStickyViewTypes.add(viewType);
    }

    public void addHorizontalStickyViewType(int viewType) {
        horizontalStickyViewTypes.add(viewType);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Width 0 is replaced by the WidthLookUp value during layout.
        return new RecyclerView.LayoutParams(0, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        totalWidth = 0;
        totalHeight = 0;

        // Every position is added again on each pass, in order, so child index i matches adapter
        // position i, which the offset methods rely on.
        detachAndScrapAttachedViews(recycler);

        Rect previousViewRect = new Rect();
        int previousRow = 0;

        for (int position = 0; position < getItemCount(); position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);

            measureChildWithMargins(view, 0, 0);

            int row;
            if (rowLookUp != null) {
                row = rowLookUp.getRow(position);
            } else {
                row = 0;
            }

            int width;
            if (widthLookUp != null) {
                width = widthLookUp.getWidth(position);
            } else {
                width = 0;
            }

            int startPosition;
            if (startPositionLookUp != null) {
                startPosition = startPositionLookUp.getStartPosition(position);
            } else {
                startPosition = 0;
            }

            // The top defaults to the previous item's top, so items on the same row line up. For
            // example, all 50 time labels on row 0 get top 0, and the row 1 header starts at the
            // bottom of the last label.
            Rect viewRect = new Rect(startPosition, previousViewRect.top, startPosition + width, 0);
            if (row != previousRow) {
                viewRect.top = previousViewRect.bottom;
            }
            viewRect.bottom = viewRect.top + getDecoratedMeasuredHeight(view);

            layoutDecoratedWithMargins(view, viewRect.left, viewRect.top, viewRect.right, viewRect.bottom);

            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Writes the lookup width into the params only when it differs, since setLayoutParams
            // requests another layout.
            if (params.width != width) {
                view.getLayoutParams().width = width;
                view.setLayoutParams(view.getLayoutParams());
            }

            previousRow = row;
            previousViewRect = viewRect;

            if (viewRect.bottom > totalHeight) {
                totalHeight = viewRect.bottom;
            }

            // Horizontal sticky items are left out of totalWidth, so they do not widen the scroll
            // range.
            if (viewRect.right > totalWidth && !isHorizontalStickyViewType(position)) {
                totalWidth = viewRect.right;
            }
        }

        totalHeight = Math.max(totalHeight, getVerticalSpace());
        totalWidth = Math.max(totalWidth, getHorizontalSpace());

        // Children are placed at unscrolled coordinates; applying the saved offsets restores the
        // scroll position.
        offsetChildrenHorizontal(-horizontalScrollOffset);
        offsetChildrenVertical(-verticalScrollOffset);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Clamps dy so the offset stays within the content. Example: totalHeight 2000, visible
        // height 800, offset 1100 and dy 300 give dy 100, ending at the maximum of 1200. The
        // clamped value is returned as the distance consumed.
        if (verticalScrollOffset + dy < 0) {
            dy = -verticalScrollOffset;
        } else if ((verticalScrollOffset + dy) > (totalHeight - getVerticalSpace())) {
            dy = (totalHeight - getVerticalSpace()) - verticalScrollOffset;
        }

        offsetChildrenVertical(-dy);
        verticalScrollOffset += dy;

        return dy;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Clamps dx the same way as the vertical case, using totalWidth and the horizontal space.
        if (horizontalScrollOffset + dx < 0) {
            dx = -horizontalScrollOffset;
        } else if ((horizontalScrollOffset + dx) > (totalWidth - getHorizontalSpace())) {
            dx = (totalWidth - getHorizontalSpace()) - horizontalScrollOffset;
        }

        offsetChildrenHorizontal(-dx);
        horizontalScrollOffset += dx;

        return dx;
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getHorizontalSpace() {
        return getWidth() - getPaddingStart() - getPaddingEnd();
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);

        // The adapter is kept so the offset methods can look up the view types of children.
        this.adapter = newAdapter;
    }

    @Override
    public void offsetChildrenVertical(int dy) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child == null) {
                continue;
            }

            // The child index is used as the adapter position; without an adapter, every child
            // moves.
            if (adapter == null || !verticalStickyViewTypes.contains(adapter.getItemViewType(i))) {
                child.offsetTopAndBottom(dy);
            }
        }
    }

    @Override
    public void offsetChildrenHorizontal(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child == null) {
                continue;
            }

            if (!isHorizontalStickyViewType(i)) {
                child.offsetLeftAndRight(dx);
            }
        }
    }

    private boolean isHorizontalStickyViewType(int position) {
        // Returns false while no adapter has been recorded by onAdapterChanged.
        return adapter != null && horizontalStickyViewTypes.contains(adapter.getItemViewType(position));
    }

    @FunctionalInterface
    public interface RowLookUp {
        int getRow(int position);
    }

    @FunctionalInterface
    public interface StartPositionLookUp {
        /**
         * Returns the item's left edge in pixels, in unscrolled content coordinates.
         */
        int getStartPosition(int position);
    }

    @FunctionalInterface
    public interface WidthLookUp {
        /**
         * Returns the item's width in pixels, which is written into its layout params.
         */
        int getWidth(int position);
    }
}
