/*
 * Sets the horizontal spacing for a row of moment files. The first item gets full spacing on its
 * left, every later item gets half spacing on its left as the gap to its neighbour, and the last
 * item also gets full spacing on its right.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;

public class MomentFileDividerDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int spacingHalf;

    public MomentFileDividerDecoration(Context context) {
        spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing);
        spacingHalf = context.getResources().getDimensionPixelSize(R.dimen.spacing_half);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // With three items the left offsets are spacing, spacingHalf and spacingHalf, and only
        // position 2 gets a right offset.
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = spacing;
        } else {
            outRect.left = spacingHalf;
        }

        if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.right = spacing;
        }
    }
}
