/*
 * Binds a day-based event list from three lists read at the same position: displayDates gives the
 * date, events an event and allUnitedShifts a shift, with null slots marking rows that hold
 * neither. getItemViewType picks the row kind from whichever list has a non-null entry.
 * onCreateViewHolder builds the matching widget, and onBindViewHolder fills it with the entry and
 * its date.
 */
package nl.alvinor.socie.module.events;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.module.allunited_shifts.WidgetShift;

import org.joda.time.DateTime;

public class AdapterEventsList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_DAY_HEADER = 2;
    private static final int VIEW_TYPE_EVENT = 1;
    private static final int VIEW_TYPE_SHIFT = 3;

    private List<DateTime> displayDates;
    private List<Event> events;
    private List<AllUnitedShift> allUnitedShifts;
    /**
     * Null until setModuleId is called, and only passed on to shift rows.
     */
    private String moduleId;
    /**
     * Read on each bind of an event row, so a change shows only on rows bound afterwards.
     */
    private boolean showCalendars = true;

    public AdapterEventsList(List<DateTime> displayDates, List<Event> events, List<AllUnitedShift> allUnitedShifts) {
        this.displayDates = displayDates;
        this.events = events;
        this.allUnitedShifts = allUnitedShifts;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);

        if (viewType == VIEW_TYPE_DAY_HEADER) {
            WidgetEventDayHeader widgetDateHeader = new WidgetEventDayHeader(parent.getContext());
            widgetDateHeader.setLayoutParams(layoutParams);
            return new WidgetEventDayHeaderViewHolder(widgetDateHeader);
        } else if (viewType == VIEW_TYPE_SHIFT) {
            WidgetShift widgetShift = new WidgetShift(parent.getContext());
            widgetShift.setLayoutParams(layoutParams);
            return new WidgetShiftViewHolder(widgetShift);
        }

        WidgetEvent widgetEvent = new WidgetEvent(parent.getContext());
        widgetEvent.setLayoutParams(layoutParams);
        return new WidgetEventViewHolder(widgetEvent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Rows past the end of displayDates, or with a null date, keep their unbound widget. This
        // can happen because the row count comes from the other two lists.
        if (displayDates == null || position >= displayDates.size()) return;

        DateTime date = displayDates.get(position);
        if (date == null) return;

        if (holder instanceof WidgetEventViewHolder) {
            if (events != null && position < events.size()) {
                Event event = events.get(position);
                if (event != null) {
                    WidgetEventViewHolder eventViewHolder = (WidgetEventViewHolder) holder;
                    eventViewHolder.widget.setShowCalendar(showCalendars);
                    eventViewHolder.widget.updateContents(event, date);
                }
            }
        } else if (holder instanceof WidgetEventDayHeaderViewHolder) {
            WidgetEventDayHeaderViewHolder eventDayHeaderViewHolder = (WidgetEventDayHeaderViewHolder) holder;
            eventDayHeaderViewHolder.widget.setDate(date);

            boolean noEvents = true;
            // A null list yields -1 as the bound, and since position + 1 is at least 1 the test
            // fails, so the null list is never indexed. The header looks only one row ahead: with
            // events [null, e1] and no shifts, the header at 0 sees e1 and clears noEvents.
            if (position + 1 < (events == null ? -1 : events.size())) {
                if (events.get(position + 1) != null) noEvents = false;
            }
            if (noEvents && position + 1 < (allUnitedShifts == null ? -1 : allUnitedShifts.size())) {
                if (allUnitedShifts.get(position + 1) != null) noEvents = false;
            }
            eventDayHeaderViewHolder.widget.setNoEvents(noEvents);
        } else if (holder instanceof WidgetShiftViewHolder) {
            if (allUnitedShifts != null && position < allUnitedShifts.size()) {
                AllUnitedShift shift = allUnitedShifts.get(position);
                if (shift != null) {
                    WidgetShiftViewHolder shiftViewHolder = (WidgetShiftViewHolder) holder;
                    shiftViewHolder.widget.updateContents(moduleId, shift);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is the longer of the event and shift lists. displayDates does not affect it.
        return Math.max(events.size() , allUnitedShifts.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Events win over shifts at the same position. A position with neither becomes a day
        // header.
        if (events != null && position < events.size() && events.get(position) != null) {
            return VIEW_TYPE_EVENT;
        } else if (allUnitedShifts != null && position < allUnitedShifts.size() && allUnitedShifts.get(position) != null) {
            return VIEW_TYPE_SHIFT;
        } else {
            return VIEW_TYPE_DAY_HEADER;
        }
    }

    /**
     * Takes effect on the next bind of each event row; no refresh is triggered here.
     */
    public void setShowCalendars(boolean showCalendars) {
        this.showCalendars = showCalendars;
    }

    private static class WidgetEventViewHolder extends RecyclerView.ViewHolder {
        private WidgetEvent widget;

        public WidgetEventViewHolder(WidgetEvent widget) {
            super(widget);
            this.widget = widget;
        }
    }

    private static class WidgetEventDayHeaderViewHolder extends RecyclerView.ViewHolder {
        private WidgetEventDayHeader widget;

        public WidgetEventDayHeaderViewHolder(WidgetEventDayHeader widget) {
            super(widget);
            this.widget = widget;
        }
    }

    private static class WidgetShiftViewHolder extends RecyclerView.ViewHolder {
        private WidgetShift widget;

        public WidgetShiftViewHolder(WidgetShift widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
