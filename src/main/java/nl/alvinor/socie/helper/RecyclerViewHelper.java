/*
 * Scrolls a RecyclerView so the item at the given position sits at the top edge with no offset.
 * This works only with a LinearLayoutManager or a subclass of it; any other layout manager leaves
 * the list as it is.
 */
package nl.alvinor.socie.helper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewHelper {
    private RecyclerViewHelper() {
    }

    public static void scrollTo(RecyclerView recyclerView, int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            linearLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }
}
