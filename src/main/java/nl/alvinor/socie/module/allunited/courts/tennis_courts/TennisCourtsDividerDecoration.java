/*
 * Adds spacing_three_quarter below a location cell unless the next item is a group header. If a
 * last-item space has been set, the final item gets that bottom space instead.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;

public class TennisCourtsDividerDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private Integer lastItemBottomSpace;

    public TennisCourtsDividerDecoration(Context context) {
        super();
        spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
    }

    public void setLastItemBottomSpace(Integer spaceInPixels) {
        this.lastItemBottomSpace = spaceInPixels;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        RecyclerView.Adapter<?> adapter = parent.getAdapter();

        if (adapter == null) {
            return;
        }

        int itemCount = adapter.getItemCount();
        int position = parent.getChildAdapterPosition(view);

        final int currentType;
        // A view with no adapter position gets type 0, which matches none of the adapter's view
        // types.
        if (position < 0 || position >= itemCount) {
            currentType = 0;
        } else {
            currentType = adapter.getItemViewType(position);
        }

        // After this increment, position refers to the next item, and position == itemCount means
        // the current view is the last one (for example, the view at 59 when there are 60 items).
        position++;
        final int nextType;
        if (position < 0 || position >= itemCount) {
            nextType = 0;
        } else {
            nextType = adapter.getItemViewType(position);
        }

        // For the last item, this space replaces the location spacing rather than adding to it.
        if (lastItemBottomSpace != null && position == itemCount) {
            outRect.bottom = lastItemBottomSpace;
            return;
        }

        if (currentType == TennisCourtsAdapter.LOCATION_VIEW_TYPE &&
                nextType != TennisCourtsAdapter.LOCATION_GROUP_VIEW_TYPE) {
            outRect.bottom = spacing;
        }
    }
}
