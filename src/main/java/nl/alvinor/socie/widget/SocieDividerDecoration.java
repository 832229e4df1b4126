/*
 * Item decoration that draws a divider over the bottom of each laid-out row and adds spacing
 * offsets between items. For each item and the one after it, it looks up both view types and asks
 * two overridable checks whether to draw a divider and whether to add spacing; here both always
 * say yes. How the spacing is laid out depends on the layout manager: grid, horizontal list or
 * vertical list.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess", "unused"})
public class SocieDividerDecoration extends RecyclerView.ItemDecoration {

    // Null disables drawing; only the Context constructors or setDrawable supply a drawable.
    private Drawable drawable;
    // Gap in pixels added between items; 0 or less adds no offsets.
    private final int spacing;

    public SocieDividerDecoration() {
        this(0);
    }

    public SocieDividerDecoration(Context context) {
        this(context, 0);
    }

    public SocieDividerDecoration(int spacing) {
        this(null, spacing);
    }

    public SocieDividerDecoration(Context context, int spacing) {
        this.spacing = spacing;

        if (context != null) {
            // The divider is inset left and right by the spacing dimension resource, independent
            // of the spacing field.
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.divider);
            int inset = context.getResources().getDimensionPixelSize(R.dimen.spacing);
            this.drawable = new InsetDrawable(drawable, inset, 0, inset, 0);
        } else {
            this.drawable = null;
        }
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();

        if (adapter != null && drawable != null) {
            Rect bounds = new Rect();

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            int itemCount = adapter.getItemCount();

            // Stops before the last attached child, so the last visible row gets no divider.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);

                int position = parent.getChildAdapterPosition(child);
                // Positions outside the adapter, such as views being removed, fall back to view
                // type 0.
                int layoutType = position >= 0 && position < itemCount ? adapter.getItemViewType(position) : 0;

                int nextPosition = position + 1;
                int nextLayoutType = nextPosition >= 0 && nextPosition < itemCount ? adapter.getItemViewType(nextPosition) : 0;

                if (isDrawableVisible(layoutType, nextLayoutType)) {
                    parent.getDecoratedBoundsWithMargins(child, bounds);

                    // Translation is added so the divider follows rows while they animate. The
                    // divider fills the bottom of the row's decorated bounds and is as tall as the
                    // drawable's intrinsic height.
                    int bottom = bounds.bottom + Math.round(child.getTranslationY());
                    int top = bottom - drawable.getIntrinsicHeight();

                    drawable.setBounds(left, top, right, bottom);
                    drawable.draw(canvas);
                }
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();

        // Zero spacing leaves all offsets untouched.
        if (adapter != null && spacing > 0) {
            int itemCount = adapter.getItemCount();

            int position = parent.getChildAdapterPosition(view);
            int layoutType = position >= 0 && position < itemCount ? adapter.getItemViewType(position) : 0;

            int nextPosition = position + 1;
            int nextLayoutType = nextPosition >= 0 && nextPosition < itemCount ? adapter.getItemViewType(nextPosition) : 0;

            if (isSpacingVisible(layoutType, nextLayoutType)) {
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

                // Grid is checked first because GridLayoutManager is itself a LinearLayoutManager.
                // Each grid cell gets a gap on its right and bottom.
                if (layoutManager instanceof GridLayoutManager) {
                    outRect.bottom = spacing;
                    outRect.right = spacing;
                } else if (layoutManager instanceof LinearLayoutManager) {
                    if (((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                        // Horizontal lists get spacing after every item and also before the first,
                        // so both ends match.
                        if (position == 0) {
                            outRect.left = spacing;
                        }

                        outRect.right = spacing;
                    } else {
                        // Vertical lists skip the gap below the last item. Example: with 4 items,
                        // positions 0 to 2 get a bottom gap and position 3 gets none.
                        if (nextPosition < adapter.getItemCount()) {
                            outRect.bottom = spacing;
                        }
                    }
                }
            }
        }
    }

    // Hook for subclasses to skip dividers between certain pairs of view types; past the end of
    // the list, the next type is 0.
    protected boolean isDrawableVisible(int layoutType, int nextLayoutType) {
        return true;
    }

    // Hook for subclasses to skip spacing for certain pairs of view types, with the same fallback
    // to 0.
    protected boolean isSpacingVisible(int layoutType, int nextLayoutType) {
        return true;
    }
}
