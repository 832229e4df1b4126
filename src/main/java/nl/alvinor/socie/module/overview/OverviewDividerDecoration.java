package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class OverviewDividerDecoration extends SocieDividerDecoration {

	private int additionalBottomSpace;

	public OverviewDividerDecoration(Context context) {
		super(context, context.getResources().getDimensionPixelSize(R.dimen.spacing));
	}

	public void setAdditionalBottomSpace(int additionalBottomSpace) {
		this.additionalBottomSpace = additionalBottomSpace;
	}

	@Override
	protected boolean isDrawableVisible(int position, int nextPosition) {
		return isPrimary(position) && isPrimary(nextPosition);
	}

	@Override
	protected boolean isSpacingVisible(int position, int nextPosition) {
		return position != 7 && !isPrimary(nextPosition) || position == 14;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);

		int position = parent.getChildAdapterPosition(view);
		if (position == parent.getAdapter().getItemCount() - 1) {
			outRect.bottom += view.getContext().getResources().getDimensionPixelSize(R.dimen.spacing);
			outRect.bottom += additionalBottomSpace;
		}
	}

	private static boolean isPrimary(int position) {
		return position == 8 ||
			   position == 9 ||
			   position == 10 ||
			   position == 101 ||
			   position == 102 ||
			   position == 103 ||
			   position == 104;
	}
}
