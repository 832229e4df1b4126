/*
 * Draws a sticky section header over a RecyclerView. On every draw it asks the listener to bind
 * the header for the first visible position. It then measures and lays out the header by hand and
 * draws it at the top. When the next header row scrolls up into it, the header is shifted up so it
 * looks pushed off the screen.
 */
package nl.alvinor.socie.widget;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class HeaderItemDecoration<T extends ViewGroup> extends RecyclerView.ItemDecoration {

    private final T header;
    private final OnUpdateHeaderListener<T> listener;

    /**
     * The view type that marks header rows. When null, the adapter's type at position 0 is used
     * instead.
     */
    private final Integer customHeaderViewType;

    public interface OnUpdateHeaderListener<T> {
        void onUpdate(T sectionHeaderView, int adapterPosition);
    }

    public HeaderItemDecoration(@NonNull T header, @NonNull OnUpdateHeaderListener<T> listener) {
        this(header, listener, null);
    }

    public HeaderItemDecoration(
            @NonNull T header,
            @NonNull OnUpdateHeaderListener<T> listener,
            @Nullable Integer customHeaderViewType) {

        this.header = header;
        this.listener = listener;
        this.customHeaderViewType = customHeaderViewType;
    }

    @Override
    public void onDrawOver(Canvas c, final RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        int firstVisibleItemIndex = 0;

        int headerIndex = 0;

        // GridLayoutManager extends LinearLayoutManager, so for grids this block runs too and sets
        // firstVisibleItemIndex before the grid block.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            final int pos = linearLayoutManager.findFirstVisibleItemPosition();
            firstVisibleItemIndex = pos;

            if (pos >= 0) {
                // Lets the caller rebind the header's content for the section of the top item. It
                // is skipped when nothing is visible (pos is -1).
                listener.onUpdate(header, pos);
            }

            // For a list, the row that might push the header is the one right after the first
            // visible row.
            headerIndex = pos + 1;
        }

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();

            final int pos = firstVisibleItemIndex;

            final int span = gridLayoutManager.getSpanCount();

            // From the first visible item index, iterate forward until hitting
            // an item which starts a new row.
            int i = pos + 1;
            // For example, with span 3 and first visible item 4, it tests items 5, 6 and 7 and
            // stops at the first one with span index 0. If none is found within one span, i ends
            // at pos + span + 1.
            while (i <= pos + span && lookup.getSpanIndex(i, span) != 0) {
                i++;
            }
            headerIndex = i;
        }

        // The listener has already run, so a hidden header is still bound but not drawn.
        if (header.getVisibility() != View.VISIBLE) {
            return;
        }

        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
        header.measure(widthSpec, heightSpec);
        int measuredHeight = header.getMeasuredHeight();
        // The header is measured at the parent's full height. The first child's measured height is
        // used as the real header height so the layout is not as tall as the list.
        if (header.getChildCount() > 0) {
            measuredHeight = header.getChildAt(0).getMeasuredHeight();
        }
        header.layout(0, 0, parent.getMeasuredWidth(), measuredHeight);

        View currentHeader = null;

        float translationY = 0;

        // Turns the adapter position into a child index, since RecyclerView children start at the
        // first visible item.
        final int referenceChild = headerIndex - firstVisibleItemIndex;
        if (parent.getChildCount() > referenceChild) {
            currentHeader = parent.getChildAt(referenceChild);

            final int headerViewType;
            if (customHeaderViewType != null) {
                headerViewType = customHeaderViewType;
            } else {
                headerViewType = parent.getAdapter().getItemViewType(0);
            }

            int next = headerIndex;
            boolean hasNewHeader = parent.getAdapter().getItemViewType(next) == headerViewType;
            // Pushes the header up only when the next row is itself a header overlapping it. For
            // example, a top of 20 and a header height of 60 gives a translationY of -40.
            if (hasNewHeader && currentHeader.getTop() < measuredHeight) {
                translationY = currentHeader.getTop() - measuredHeight;
            }
        }

        // Save and restore keep the translation from leaking into other drawing on the same
        // canvas.
        c.save();
        c.translate(0, translationY);

        header.draw(c);
        c.restore();
    }
}
