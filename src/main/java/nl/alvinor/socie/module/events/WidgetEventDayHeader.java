/*
 * Day header view used by the sticky header decoration in WidgetEventsList. It shows a formatted
 * day and an optional no-events note, and it picks the day's text color from the date and that
 * note.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;

import org.joda.time.DateTime;

public class WidgetEventDayHeader extends FrameLayout {

    private final View rootViewGroup;
    private TextView textDay;
    private TextView textNoEvents;

    private DateTime date;
    private boolean noEventsThisDay;

    public WidgetEventDayHeader(Context context) {
        this(context, null);
    }

    public WidgetEventDayHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_event_day_header, this);

        rootViewGroup = findViewById(R.id.root_view_group);
        textDay = findViewById(R.id.text_day);
        textNoEvents = findViewById(R.id.text_no_events);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        rootViewGroup.setVisibility(visibility);
    }

    public void setDate(DateTime date) {
        this.date = date;
        String day = DateHelper.getDayDateMonth(date.toDate());
        textDay.setText(day);
        updateTextColor();
    }

    /**
     * Must follow setDate, because updateTextColor dereferences date.
     */
    public void setNoEvents(boolean noEvents) {
        this.noEventsThisDay = noEvents;
        textNoEvents.setVisibility(noEvents ? VISIBLE : GONE);
        updateTextColor();
    }

    /**
     * Today takes precedence, so today's header is red even with no events; otherwise a day
     * without events uses the secondary color and any other day the primary one.
     */
    private void updateTextColor() {
        if(date.withTimeAtStartOfDay().isEqual(DateTime.now().withTimeAtStartOfDay())) {
            textDay.setTextColor(getResources().getColor(R.color.txtRed));
        } else if(noEventsThisDay) {
            textDay.setTextColor(getResources().getColor(R.color.txtSecondary));
        } else {
            textDay.setTextColor(getResources().getColor(R.color.txtPrimary));
        }
    }
}
