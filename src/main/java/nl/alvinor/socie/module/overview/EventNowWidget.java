/*
 * Renders one event that is going on now as a tappable row: the event name inside a localized
 * "now" sentence and, when there is an end date, an "until" line whose detail depends on how far
 * off the end is. setEvent stores the event and refreshes both texts, and the click listener reads
 * that stored event, so setEvent must run before any tap.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.Event;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class EventNowWidget extends FrameLayout {

    private final TextView nowNameTextView;
    private final TextView untilEndDateTextView;
    private Event event;

    public EventNowWidget(Context context) {
        this(context, null);
    }

    public EventNowWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.event_now_widget, this);

        nowNameTextView = findViewById(R.id.now_name_text_view);
        untilEndDateTextView = findViewById(R.id.until_end_date_text_view);

        setOnClickListener(new OnEventClickListener());
    }

    public void setEvent(Event event) {
        this.event = event;

        updateName();
        updateEndDateTime();
    }

    private void updateName() {
        String name = event.getName();
        String text = getContext().getString(R.string.events_now, name);
        nowNameTextView.setText(text);
    }

    private void updateEndDateTime() {
        // Without an end date the until line is hidden, so a recycled row shows no stale end time.
        if (event.getEndDate() == null) {
            untilEndDateTextView.setVisibility(View.GONE);
            return;
        }

        DateTime endDate = new DateTime(event.getEndDate());
        LocalDate today = LocalDate.now();

        StringBuilder sb = new StringBuilder(getContext().getString(R.string.common_until));
        // Ends today or tomorrow use the localized word plus the hour and minute, for example the
        // until text, the today word and "17:30".
        if (endDate.toLocalDate().equals(today)) {
            sb.append(" ");
            sb.append(getContext().getString(R.string.common_today));
            sb.append(" ");
            sb.append(endDate.toString("HH:mm"));
        } else if (endDate.toLocalDate().equals(today.plusDays(1))) {
            sb.append(" ");
            sb.append(getContext().getString(R.string.common_tomorrow));
            sb.append(" ");
            sb.append(endDate.toString("HH:mm"));
        } else if (endDate.toLocalDate().isBefore(today.plusDays(30))) {
            sb.append(" ");
            sb.append(endDate.toString("EEEE d MMMM"));
            sb.append(" ");
            sb.append(endDate.toString("HH:mm"));
        } else {
            sb.append(" ");
            sb.append(endDate.toString("d MMMM yyyy"));
        }

        untilEndDateTextView.setVisibility(View.VISIBLE);
        untilEndDateTextView.setText(sb);
    }

    private class OnEventClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Bundle arguments = new Bundle();
            // The stored event travels as a Serializable under the "event" key to the event
            // screen.
            arguments.putSerializable("event", event);

            NavigationHelper.navigate(getContext(), R.id.event_fragment, arguments);
        }
    }
}
