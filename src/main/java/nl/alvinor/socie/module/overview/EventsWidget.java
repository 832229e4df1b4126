/*
 * Shows a list of events inside the shared overview widget frame. The constructor swaps the
 * frame's first list divider for one that is drawn only after items of layout type 2, reuses the
 * caller's view pool and sets a top margin on the show-all button. setWidget hands the response to
 * the base class first and then to the adapter, and hides the whole widget when the adapter has no
 * rows.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.EventsWidgetResponse;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class EventsWidget extends OverviewWidget {

    private final EventsAdapter eventsAdapter = new EventsAdapter();

    public EventsWidget(Context context, RecyclerView.RecycledViewPool recycledViewPool) {
        super(context, recycledViewPool);

        setupRecyclerView(recycledViewPool);
        setupBottomMargin();
    }

    private void setupRecyclerView(RecyclerView.RecycledViewPool recycledViewPool) {
        recyclerView.setAdapter(eventsAdapter);

        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext()) {
            @Override
            protected boolean isDrawableVisible(int layoutType, int nextLayoutType) {
                // The divider is drawn below every item whose layout type is 2, whatever the next
                // item's type is.
                return layoutType == 2;
            }
        };
        // This needs the base class to have added at least one decoration already, because
        // RecyclerView throws on an index that is out of range.
        recyclerView.removeItemDecorationAt(0);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setRecycledViewPool(recycledViewPool);
    }

    private void setupBottomMargin() {
        int spacingQuarter = getResources().getDimensionPixelSize(R.dimen.spacing_quarter);
        ViewGroup.LayoutParams layoutParams = showAllButton.getLayoutParams();
        // Only layouts that support margins get the quarter spacing; any other kind of layout
        // params is left as it is.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = spacingQuarter;
            showAllButton.setLayoutParams(layoutParams);
        }
    }

    public void setWidget(EventsWidgetResponse widgetResponse) {
        super.setWidget(widgetResponse);

        eventsAdapter.setEvents(widgetResponse);
        // The count is read after setEvents, so the widget is shown only when the new response
        // produced at least one row.
        if (eventsAdapter.getItemCount() > 0) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

}
