/*
 * Adapts the response of a "now" events widget for a recycler view on top of
 * ExpandableRecyclerViewAdapter. setEvents hands the parent a collapsed count and the event list.
 * Creating, binding and view types fall back to the parent for every view type it reports as
 * positive, and all other positions are drawn as EventNowWidget rows.
 */
package nl.alvinor.socie.module.overview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.EventsNowWidgetResponse;
import nl.alvinor.socie.widget.ExpandableRecyclerViewAdapter;

public class EventsNowAdapter extends ExpandableRecyclerViewAdapter {

    private static final int EVENT_VIEW_TYPE = 1;

    public EventsNowAdapter() {
        super(0);
    }

    public void setEvents(EventsNowWidgetResponse widget) {
        // A null response leaves the current items unchanged.
        if (widget == null) {
            return;
        }

        // The response's maxCount goes to the parent as the collapsed count before the items are
        // set.
        setCollapsedCount(widget.maxCount);

        // Arrays.asList gives a fixed-size list view over the response array, not a separate copy.
        List<Event> events = Arrays.asList(widget.events);
        setItems(events);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == EVENT_VIEW_TYPE) {
            EventNowWidget eventWidget = new EventNowWidget(parent.getContext());

            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            RecyclerView.ViewHolder viewHolder = new EventNowWidgetViewHolder(eventWidget);
            viewHolder.itemView.setLayoutParams(layoutParams);

            return viewHolder;
        } else {
            // View types other than the event type are created by the parent adapter.
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        Object item = getItem(position);

        if (viewType == EVENT_VIEW_TYPE) {
            EventNowWidgetViewHolder eventNowWidgetViewHolder = (EventNowWidgetViewHolder) holder;
            Event event = (Event) item;
            eventNowWidgetViewHolder.widget.setEvent(event);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int superViewType = super.getItemViewType(position);

        // A positive type from the parent wins; only a non-positive result marks the position as
        // an event row, whose item is then cast to Event in onBindViewHolder.
        if (superViewType > 0) {
            return superViewType;
        }

        return EVENT_VIEW_TYPE;
    }

    private static final class EventNowWidgetViewHolder extends RecyclerView.ViewHolder {

        private final EventNowWidget widget;

        private EventNowWidgetViewHolder(EventNowWidget widget) {
            super(widget);

            this.widget = widget;
        }
    }
}
