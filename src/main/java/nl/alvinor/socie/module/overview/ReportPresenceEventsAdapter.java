/*
 * Shows a mixed list in which each String item becomes a section header row and every other item
 * is drawn as an event widget. setItems replaces the whole list and redraws it. getItemViewType
 * picks the row type by checking whether the item at a position is a String, onCreateViewHolder
 * builds the matching widget, and onBindViewHolder casts the item the same way. The list must
 * therefore hold only Strings and Events, in display order.
 */
package nl.alvinor.socie.module.overview;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.module.events.WidgetEvent;
import nl.alvinor.socie.module.overview.ReportPresenceFragment.HeaderTextView;

public class ReportPresenceEventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Any view type other than TEXT_VIEW_VIEW_TYPE, including the 0 returned for out-of-range
     * positions, gets an event widget in onCreateViewHolder.
     */
    private static final int TEXT_VIEW_VIEW_TYPE = 1;
    private static final int EVENT_WIDGET_VIEW_TYPE = 2;

    /**
     * Holds both header Strings and Event objects, so rows are typed by checking each element at
     * runtime.
     */
    private final List<Object> items = new ArrayList<>();

    /**
     * Copies the given list into the adapter's own list and redraws every row, since no per-item
     * change is computed.
     */
    public void setItems(List<Object> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TEXT_VIEW_VIEW_TYPE) {
            HeaderTextView headerTextView = new HeaderTextView(viewGroup.getContext());
            viewHolder = new HeaderTextViewHolder(headerTextView);
        } else {
            WidgetEvent widgetEvent = new WidgetEvent(viewGroup.getContext());
            viewHolder = new EventWidgetViewHolder(widgetEvent);
        }

        // The widgets are built in code with no parent, so each row is given full width and a
        // content-fitting height here.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        viewHolder.itemView.setLayoutParams(layoutParams);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final Object item = items.get(position);

        // Uses the same String check as view-holder creation, so the casts below match the holder
        // that was built for this position.
        final int viewType = getItemViewType(position);

        if (viewType == TEXT_VIEW_VIEW_TYPE) {
            final String headerTextViewSection = (String) item;
            ((HeaderTextViewHolder) viewHolder).widget.setText(headerTextViewSection);
        } else {
            // Any non-String item is cast to Event, so another type in the list would throw a
            // ClassCastException here.
            final Event event = (Event) item;
            ((EventWidgetViewHolder) viewHolder).widget.updateContents(event, null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end of the list return 0 instead of reading the list.
        if (position < items.size()) {
            if (items.get(position) instanceof String) {
                return TEXT_VIEW_VIEW_TYPE;
            } else {
                return EVENT_WIDGET_VIEW_TYPE;
            }
        } else {
            return 0;
        }
    }

    public static class HeaderTextViewHolder extends RecyclerView.ViewHolder {
        private final HeaderTextView widget;

        HeaderTextViewHolder(HeaderTextView widget) {
            super(widget);
            this.widget = widget;
        }
    }

    public static class EventWidgetViewHolder extends RecyclerView.ViewHolder {
        private final WidgetEvent widget;

        EventWidgetViewHolder(WidgetEvent widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
