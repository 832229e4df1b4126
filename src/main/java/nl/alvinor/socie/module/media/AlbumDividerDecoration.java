package nl.alvinor.socie.module.media;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;

/**
 * Adds spacing_quarter gaps around the small-album grid. The item at position 0 gets none.
 */
public class AlbumDividerDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public AlbumDividerDecoration(Context context) {
        this.spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing_quarter);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Also skips NO_POSITION (-1) for views that are being removed.
        if (position > 0) { // Skip the first item
            if (position <= 3) {
                // First 3 get a top margin
                outRect.top = spacing;
            }

            // Items 0, 3 and 5 of each block of 7 get a left margin
            position--;
            // For example, adapter position 8 becomes 7, which leaves remainder 0 and gets a left
            // margin.
            int modRemain = position % 7;
            if (modRemain == 0 || modRemain == 3 || modRemain == 5) {
                outRect.left = spacing;
            }

            // Always add margin to the bottom and right
            outRect.bottom = spacing;
            outRect.right = spacing;
        }
    }
}
