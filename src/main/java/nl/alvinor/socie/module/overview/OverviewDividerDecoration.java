/*
 * Works out the gaps and dividers between overview widgets from the view type of each item and of
 * the one after it, by overriding the superclass hooks isDrawableVisible and isSpacingVisible. It
 * also adds extra space under the last item, so the end of the list can scroll clear of content
 * that sits on top of it.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class OverviewDividerDecoration extends SocieDividerDecoration {

	/**
	 * Extra pixels added below the last item on top of the normal spacing; it starts at 0 and the
	 * fragment sets it.
	 */
	private int additionalBottomSpace;

	public OverviewDividerDecoration(Context context) {
		super(context, context.getResources().getDimensionPixelSize(R.dimen.spacing));
	}

	public void setAdditionalBottomSpace(int additionalBottomSpace) {
		this.additionalBottomSpace = additionalBottomSpace;
	}

	@Override
	protected boolean isDrawableVisible(int layoutType, int nextLayoutType) {
		// A divider is drawn only between two primary widgets, e.g. a message widget followed by
		// an avatar widget gets one, but a message widget followed by an image widget does not.
		return isPrimary(layoutType) && isPrimary(nextLayoutType);
	}

	@Override
	protected boolean isSpacingVisible(int layoutType, int nextLayoutType) {
		// && binds tighter than ||, so spacing shows when the item is not an image and the next is
		// not primary, or whenever the item is the primary groups widget; e.g. image then sponsor
		// gives no spacing.
		return layoutType != OverviewWidgetsAdapter.IMAGE_WIDGET_VIEW_TYPE && !isPrimary(nextLayoutType) || layoutType == OverviewWidgetsAdapter.PRIMARY_GROUPS_WIDGET_VIEW_TYPE;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);

		int position = parent.getChildAdapterPosition(view);
		// Only the last adapter position gets the extra bottom space.
		if (position == parent.getAdapter().getItemCount() - 1) {
			outRect.bottom += view.getContext().getResources().getDimensionPixelSize(R.dimen.spacing);
			outRect.bottom += additionalBottomSpace;
		}
	}

	/**
	 * Groups seven view types as primary; the groups widget is not among them.
	 */
	private static boolean isPrimary(int layoutType) {
		return layoutType == OverviewWidgetsAdapter.EVENTS_NOW_WIDGET_VIEW_TYPE ||
			   layoutType == OverviewWidgetsAdapter.MESSAGE_WIDGET_VIEW_TYPE ||
			   layoutType == OverviewWidgetsAdapter.EVENTS_REGISTER_WIDGET_VIEW_TYPE ||
			   layoutType == OverviewWidgetsAdapter.PUSH_NOTIFICATION_WIDGET_VIEW_TYPE ||
			   layoutType == OverviewWidgetsAdapter.NOTIFICATION_SETTINGS_WIDGET_VIEW_TYPE ||
			   layoutType == OverviewWidgetsAdapter.AVATAR_WIDGET_VIEW_TYPE ||
			   layoutType == OverviewWidgetsAdapter.APP_RATING_WIDGET_VIEW_TYPE;
	}
}
