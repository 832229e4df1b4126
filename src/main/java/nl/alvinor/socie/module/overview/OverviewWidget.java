/*
 * Abstract FrameLayout for one overview widget: a title, a nested list and a show-all button,
 * inflated from a single layout. The nested list uses a vertical layout manager and a divider
 * decoration, and it shares the recycled view pool the caller passes in. setWidget stores the
 * response and sets only the title from it. The show-all button opens that response's module
 * through MainActivity.
 */
package nl.alvinor.socie.module.overview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.model.OverviewWidgetResponse;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.VerticalLayoutManager;

public abstract class OverviewWidget extends FrameLayout {

	protected final TextView titleTextView;
	protected final RecyclerView recyclerView;
	protected final TextView showAllButton;
	/**
	 * Set by setWidget; until then it is null, and both the title update and the show-all click
	 * read it.
	 */
	private OverviewWidgetResponse widget;

	protected OverviewWidget(Context context, RecyclerView.RecycledViewPool recycledViewPool) {
		super(context);

		// Inflating with this as the root attaches the layout's children to this view, so the
		// findViewById calls below can find them.
		inflate(context, R.layout.overview_widget, this);

		titleTextView = findViewById(R.id.title_text_view);
		recyclerView = findViewById(R.id.recycler_view);
		showAllButton = findViewById(R.id.show_all_button);

		setupRecyclerView(recycledViewPool);
		showAllButton.setOnClickListener(new OnShowAllButtonClickListener());
	}

	private void setupRecyclerView(RecyclerView.RecycledViewPool recycledViewPool) {
		VerticalLayoutManager layoutManager = new VerticalLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);

		SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext());
		recyclerView.addItemDecoration(dividerDecoration);

		// Share item views with the other widgets.
		recyclerView.setRecycledViewPool(recycledViewPool);
	}

	/**
	 * Must not be null, because updateTitle reads widget.title straight away.
	 */
	protected void setWidget(@NonNull OverviewWidgetResponse widget) {
		this.widget = widget;

		updateContents();
	}

	private void updateContents() {
		updateTitle();
	}

	private void updateTitle() {
		String title = widget.title;
		titleTextView.setText(title);
	}

	private class OnShowAllButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// The activity is resolved from the view's context, and the click does nothing when it
			// is not a MainActivity.
			Activity activity = Util.getActivityByContext(getContext());
			if (activity instanceof MainActivity) {
				((MainActivity) activity).openModule(widget.module_id);
			}
		}
	}

}
