/*
 * Gives grid cells in a RecyclerView spacing so that every gap between neighbouring cells is four
 * units wide, where a unit is a quarter of the spacing_quarter dimension. Each item's offsets come
 * from its span index and from the span size of the item just before its row.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;

public class MomentsMediaDividerDecoration extends RecyclerView.ItemDecoration {
	private final int spacing;

	public MomentsMediaDividerDecoration(Context context) {
		// Integer division means a 10 px dimension gives a unit of 2 px, and anything under 4 px
		// gives a unit of 0 and no spacing.
		spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing_quarter) / 4;
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

		// Items under any other layout manager get no offsets.
		if (!(layoutManager instanceof GridLayoutManager)) {
			return;
		}

		GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
		GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
		int currentPosition = parent.getChildAdapterPosition(view);
		int numberOfColumns = gridLayoutManager.getSpanCount();

		int columnIndex = spanSizeLookup.getSpanIndex(currentPosition, numberOfColumns);
		// This is the position just before the first cell of this row, e.g. position 6 in column 2
		// gives 3.
		int itemAbovePosition = currentPosition - 1 - columnIndex;

		int totalSpanSize;
		if (itemAbovePosition >= 0) {
			totalSpanSize = spanSizeLookup.getSpanSize(itemAbovePosition);
		} else {
			// With nothing before the row, the first row is treated as following a full-width
			// item, so it gets no top offset.
			totalSpanSize = numberOfColumns;
		}

		// Fixed horizontal padding based on column index
		if (columnIndex == 0) {
			// Each column gives up 3 units in total, so cells keep equal widths, and the two sides
			// of each gap add to 4 (3+1, 2+2, 1+3), so gaps stay equal too. A column index above 3
			// gets no horizontal offset.
			outRect.right = spacing * 3;
		} else if (columnIndex == 1) {
			outRect.left = spacing;
			outRect.right = spacing * 2;
		} else if (columnIndex == 2) {
			outRect.left = spacing * 2;
			outRect.right = spacing;
		} else if (columnIndex == 3) {
			outRect.left = spacing * 3;
		}

		// Add top padding unless the item before this row spans the full width.
		if (totalSpanSize < numberOfColumns) {
			// Four units, matching the horizontal gap between cells.
			outRect.top = spacing * 4;
		}
	}
}
