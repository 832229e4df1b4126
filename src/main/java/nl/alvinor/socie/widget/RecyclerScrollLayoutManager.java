/*
 * Vertical layout manager that estimates the scrollbar's size and position from row heights it
 * records as rows are laid out. Rows it has not measured yet count as the average of the known
 * heights. Each child layout updates the height table and the cached range, which the offset and
 * range overrides then read. It also asks for two screens of extra layout space on each side.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerScrollLayoutManager extends VerticalLayoutManager {

    private static final int PAGES_TO_PRELOAD = 2;

    private final OrientationHelper orientation = OrientationHelper.createVerticalHelper(this);
    /**
     * Heights indexed by adapter position; the table only grows one entry at a time from position
     * 0.
     */
    private final List<Integer> viewHeights = new ArrayList<>();

    private float avgSizePerRow;
    private int scrollRange;

    public RecyclerScrollLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void layoutDecoratedWithMargins(View child, int left, int top, int right, int bottom) {
        super.layoutDecoratedWithMargins(child, left, top, right, bottom);
        calculateVerticalScroll(child, top, bottom);
    }

    /**
     * A position past the end of the table is not recorded, so the table never has gaps. Example:
     * heights [100, 200] with 5 items give an average of 150 and a range of 300 + 150 × 3 = 750.
     */
    private void calculateVerticalScroll(View child, int top, int bottom) {
        int position = getPosition(child);
        int height = bottom - top;

        int size = viewHeights.size();
        if (position < size) {
            viewHeights.set(position, height);
        } else if (position == size) {
            viewHeights.add(height);
        }

        int accumulatedHeight = 0;
        for (Integer viewHeight : viewHeights) {
            accumulatedHeight += viewHeight;
        }

        // Measured heights plus an estimate for the rows not laid out yet
        avgSizePerRow = (float) accumulatedHeight / viewHeights.size();
        scrollRange = Math.round(accumulatedHeight + avgSizePerRow * (getItemCount() - viewHeights.size()));
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0 || state.getItemCount() == 0) {
            return 0;
        }
        View firstView = getChildAt(0);
        View lastView = getChildAt(getChildCount() - 1);
        if (firstView == null || lastView == null) {
            return 0;
        }

        // Takes the lower of the first and last child positions, floored at 0, as the first row on
        // screen.
        int start = Math.max(0, Math.min(getPosition(firstView), getPosition(lastView)));
        float scrolled = 0;
        for (int i = 0; i < start; i++) {
            scrolled += i < viewHeights.size() ? viewHeights.get(i) : avgSizePerRow;
        }

        // Adds how far the first view sits above the top padding. Example: first row 3 with
        // heights [100, 200] and average 150 gives 450, and a first view starting 40px above the
        // padding makes 490.
        return Math.round(scrolled + (orientation.getStartAfterPadding() - orientation.getDecoratedStart(firstView)));
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return scrollRange;
    }

    @Override
    protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state, @NonNull int[] extraLayoutSpace) {
        // Lays out two screen heights of extra rows above and below, so heights get recorded ahead
        // of scrolling.
        extraLayoutSpace[0] = orientation.getTotalSpace() * PAGES_TO_PRELOAD;
        extraLayoutSpace[1] = orientation.getTotalSpace() * PAGES_TO_PRELOAD;
    }
}
