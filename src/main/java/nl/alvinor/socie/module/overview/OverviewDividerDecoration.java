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
	protected boolean isDrawableVisible(int layoutType, int nextLayoutType) {
		return isPrimary(layoutType) && isPrimary(nextLayoutType);
	}

	@Override
	protected boolean isSpacingVisible(int layoutType, int nextLayoutType) {
		return layoutType != 7 && !isPrimary(nextLayoutType) || layoutType == 14;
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

	private static boolean isPrimary(int layoutType) {
		return layoutType == 8 ||
			   layoutType == 9 ||
			   layoutType == 10 ||
			   layoutType == 101 ||
			   layoutType == 102 ||
			   layoutType == 103 ||
			   layoutType == 104;
	}
}
