/*
 * Vertical spanned grid whose first item fills the RecyclerView. The height change of that item is
 * stored in firstChildHeightDifference during measuring and applied to every later item's frame,
 * so position 0 must be measured before the rest. Scrolling is clamped so content cannot move
 * above its start or past its end.
 */
package nl.alvinor.socie.module.media;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.arasthel.spannedgridlayoutmanager.SpannedGridLayoutManager;

/**
 * SpannedGridLayoutManager that lays out the first item at the full parent size and shifts
 * the rest of the items by the resulting height difference of the first item.
 */
public class SocieSpannedGridLayoutManager extends SpannedGridLayoutManager {

    private final RecyclerView parent;
    /**
     * First item's new height minus the height the base class gave it. It is reset each time
     * position 0 is measured.
     */
    private int firstChildHeightDifference;

    public SocieSpannedGridLayoutManager(RecyclerView parent, int spanCount) {
        super(SpannedGridLayoutManager.Orientation.VERTICAL, spanCount);
        this.parent = parent;
    }

    @Override
    protected void measureChild(int position, View child) {
        super.measureChild(position, child);

        // The frame is edited in place, so the changes below alter the stored bounds for this
        // position.
        Rect frame = getChildFrames().get(position);

        if (position == 0) {
            int originalHeight = frame.height();

            // Measure the first item at the full size of the parent
            child.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY));

            // Use the measured height of the layout's first child when there is one
            int newHeight = child.getMeasuredHeight();
            if (child instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) child;
                if (viewGroup.getChildCount() > 0) {
                    newHeight = viewGroup.getChildAt(0).getMeasuredHeight();
                }
            }
            // Laid out at newHeight, while the frame below takes the child's full measured size.
            child.layout(0, 0, parent.getMeasuredWidth(), newHeight);

            frame.right = child.getMeasuredWidth();
            frame.bottom = child.getMeasuredHeight();

            // Example: a base frame height of 300 and a new height of 500 give 200, so every later
            // frame moves down by 200.
            firstChildHeightDifference = (newHeight - originalHeight);
        } else {
            // Add the height difference, so the 'spanned' images are aligned with the bottom of the larger image
            frame.top += firstChildHeightDifference;
            frame.bottom += firstChildHeightDifference;
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {

        if (dy == 0) {
            return 0;
        }

        // Scrolling up is only allowed once the content has been scrolled down from its start.
        boolean canScrollTop = getFirstVisiblePosition() >= 0 && getScroll() > 0 && dy < 0;

        View lastChild = getChildAt(getChildCount() - 1);

        boolean canScrollBottom = false;

        if (lastChild != null) {
            // Scrolling down stops once the last item is visible and its bottom is above the
            // available size. For example, with a size of 1000, a last item bottom of 900 and the
            // last item visible, no further scrolling happens.
            boolean isLastVisible = getLastVisiblePosition() + 1 >= state.getItemCount();
            int availableSize = getSize();

            canScrollBottom = !(availableSize > lastChild.getBottom() && isLastVisible) && dy > 0;
        }

        if (!(canScrollTop || canScrollBottom)) {
            return 0;
        }

        // scrollBy expects the opposite sign to dy, so its result is negated back before
        // returning.
        int amountToScroll = scrollBy(-dy, state);

        Direction direction = dy > 0 ? Direction.END : Direction.START;

        // Views that scrolled off are recycled before the gap is filled, so recycled views can be
        // reused for new items.
        recycleChildrenOutOfBounds(direction, recycler);

        fillGap(direction, recycler, state);

        return -amountToScroll;
    }

    @Override
    protected int scrollBy(int delta, RecyclerView.State state) {
        View lastChild = getChildAt(getChildCount() - 1);

        // Content end in scroll coordinates: the last child's bottom plus the current scroll, plus
        // padding on both ends.
        int maxScroll = 0;
        if (lastChild != null) {
            maxScroll = lastChild.getBottom() + getScroll();

            maxScroll = maxScroll + getPaddingStartForOrientation() + getPaddingEndForOrientation();
        }

        int beforeScrollEndOffset = maxScroll - getSize();

        int beforeScroll = getScroll();
        setScroll(getScroll() - delta);

        // Clamps at the top. For example, a scroll of 50 and a delta of 80 give -30, so delta
        // becomes 50 and the scroll becomes 0.
        if (getScroll() < 0) {
            delta += getScroll();

            setScroll(0);
        }

        if (lastChild != null) {
            boolean isLastVisible = getScroll() + getSize() > lastChild.getBottom() + beforeScroll;
            isLastVisible = isLastVisible && getLastVisiblePosition() + 1 >= state.getItemCount();

            if (isLastVisible) {
                // Clamps at the end. For example, with maxScroll 1500, size 1000 and scroll 450, a
                // delta of -100 moves the scroll to 550; delta becomes -100 + 50 = -50 and the
                // scroll is set to 500.
                delta -= (beforeScrollEndOffset - getScroll());

                setScroll(maxScroll - getSize());
            }
        }

        if (getOrientation() == Orientation.VERTICAL) {
            offsetChildrenVertical(delta);
        } else {
            offsetChildrenHorizontal(delta);
        }

        // Returns the offset actually applied after clamping, which may be smaller than the one
        // requested.
        return delta;
    }

}
