/*
 * Turns an events widget response into a flat list for a RecyclerView that mixes three kinds of
 * items: a LocalDate becomes a day header, an Event becomes an event row, and a List of events
 * becomes a "show more" row. setEvents builds that list with per-day and day-count limits. A tap
 * on a show-more row swaps it in place for its events and remembers the date, so later rebuilds
 * show that whole day. getItemViewType and onBindViewHolder both tell items apart only by their
 * runtime class.
 */
package nl.alvinor.socie.module.overview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.EventsWidgetResponse;
import nl.alvinor.socie.widget.ShowMoreWidget;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int DAY_HEADER_VIEW_TYPE = 1;
    private static final int EVENT_VIEW_TYPE = 2;
    private static final int SHOW_MORE_VIEW_TYPE = 3;

    /**
     * Holds LocalDate, Event and List<Event> objects in display order; positions in this list are
     * adapter positions.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Dates the user expanded; they are never cleared here, so an expanded day stays expanded
     * across later setEvents calls.
     */
    private final Collection<LocalDate> expandedDates = new ArrayList<>();

    public void setEvents(EventsWidgetResponse response) {
        items.clear();

        // Events are skipped only if they begin before midnight at the start of today, so events
        // that started earlier today are kept.
        DateTime now = DateTime.now().withTimeAtStartOfDay();
        if (response.events == null) {
            notifyDataSetChanged();
            return;
        }

        LocalDate lastDate = null;
        int eventCountPerDate = 0;
        int dayCount = 0;
        for (Event event : response.events) {
            DateTime eventBeginDate = event.getBeginDateTime();
            if (eventBeginDate == null || eventBeginDate.isBefore(now)) {
                continue;
            }

            LocalDate eventDate = new LocalDate(eventBeginDate);

            // A header is added whenever the date differs from the previous kept event's date, so
            // grouping follows the order of response.events.
            if (lastDate == null || !eventDate.isEqual(lastDate)) {
                // dayCount counts headers; with maxDays 2, reaching a third distinct date stops
                // the loop and ignores every later event.
                if (++dayCount > response.maxDays) {
                    break;
                }
                items.add(eventDate);
                eventCountPerDate = 0;
                lastDate = eventDate;
            }

            // Past the per-day limit, events of a date that is not expanded go into a trailing
            // list. For example, with maxCountPerDay 2 and three events on one day the items are
            // header, event, event, then a list holding the third event, shown as "show more" with
            // count 1.
            if (eventCountPerDate >= response.maxCountPerDay && !expandedDates.contains(lastDate)) {
                List<Event> eventList;
                Object lastItem = items.get(items.size() - 1);

                // Overflow events of a date always follow that date's visible events, so the last
                // item is either that date's list or an event or header, in which case a new list
                // is started.
                if (lastItem instanceof List) {
                    eventList = (List<Event>) lastItem;
                } else {
                    eventList = new ArrayList<>();
                    items.add(eventList);
                }

                eventList.add(event);
                continue;
            }

            eventCountPerDate++;
            items.add(event);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == DAY_HEADER_VIEW_TYPE) {
            EventDayHeaderWidget eventDateWidget = new EventDayHeaderWidget(parent.getContext());
            viewHolder = new EventDayHeaderWidgetViewHolder(eventDateWidget);
        } else if (viewType == EVENT_VIEW_TYPE) {
            EventWidget eventWidget = new EventWidget(parent.getContext());
            viewHolder = new EventWidgetViewHolder(eventWidget);
        } else {
            ShowMoreWidget showMoreWidget = new ShowMoreWidget(parent.getContext());
            viewHolder = new ShowMoreWidgetViewHolder(showMoreWidget);
        }

        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        viewHolder.itemView.setLayoutParams(layoutParams);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);

        // The holder's class and the item's class are both checked, so a mismatched pair is left
        // unbound.
        if (holder instanceof EventDayHeaderWidgetViewHolder && item instanceof LocalDate) {
            EventDayHeaderWidgetViewHolder eventDayHeaderWidgetViewHolder = (EventDayHeaderWidgetViewHolder) holder;
            LocalDate date = (LocalDate) item;
            eventDayHeaderWidgetViewHolder.widget.setDate(date);
        } else if (holder instanceof EventWidgetViewHolder && item instanceof Event) {
            EventWidgetViewHolder eventWidgetViewHolder = (EventWidgetViewHolder) holder;
            Event event = (Event) item;
            eventWidgetViewHolder.widget.setEvent(event);
        } else if (holder instanceof ShowMoreWidgetViewHolder && item instanceof List) {
            ShowMoreWidgetViewHolder showMoreWidgetViewHolder = (ShowMoreWidgetViewHolder) holder;
            List showMoreEvents = (List) item;
            // A new listener is made on each bind, tied to the exact list object at this position.
            OnShowMoreClickListener onShowMoreClickListener = new OnShowMoreClickListener(showMoreEvents);
            showMoreWidgetViewHolder.widget.setCount(showMoreEvents.size());
            showMoreWidgetViewHolder.widget.setOnClickListener(onShowMoreClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        if (item instanceof Event) {
            return EVENT_VIEW_TYPE;
        } else if (item instanceof List) {
            return SHOW_MORE_VIEW_TYPE;
        }

        // Anything that is neither an Event nor a List is treated as a day header, which covers
        // the LocalDate items.
        return DAY_HEADER_VIEW_TYPE;
    }

    public static final class EventDayHeaderWidgetViewHolder extends RecyclerView.ViewHolder {

        private final EventDayHeaderWidget widget;

        private EventDayHeaderWidgetViewHolder(EventDayHeaderWidget widget) {
            super(widget);

            this.widget = widget;
        }
    }

    public static final class EventWidgetViewHolder extends RecyclerView.ViewHolder {

        private final EventWidget widget;

        private EventWidgetViewHolder(EventWidget widget) {
            super(widget);

            this.widget = widget;
        }
    }

    public static final class ShowMoreWidgetViewHolder extends RecyclerView.ViewHolder {

        private final ShowMoreWidget widget;

        private ShowMoreWidgetViewHolder(ShowMoreWidget widget) {
            super(widget);

            this.widget = widget;
        }
    }

    private final class OnShowMoreClickListener implements View.OnClickListener {

        private final List<Event> hiddenEvents;

        private OnShowMoreClickListener(List<Event> hiddenEvents) {
            this.hiddenEvents = hiddenEvents;
        }

        @Override
        public void onClick(View v) {
            for (int i = 0; i < items.size(); i++) {
                // Finds the show-more item by equals, removes it, and inserts its events at the
                // same index, notifying the removal and the insertion separately so the
                // RecyclerView can animate them.
                if (items.get(i).equals(hiddenEvents)) {
                    items.remove(i);
                    notifyItemRemoved(i);

                    items.addAll(i, hiddenEvents);
                    notifyItemRangeInserted(i, hiddenEvents.size());

                    // Each overflow list has at least one event when it is created, so its first
                    // event's begin date identifies the day to keep expanded.
                    LocalDate date = hiddenEvents.get(0).getBeginDateTime().toLocalDate();
                    expandedDates.add(date);

                    break;
                }
            }
        }
    }
}
