/*
 * Draws the day label above a group of events. Today and tomorrow get localized words, with today
 * shown in red, and any other day is written out as weekday, day and month; the first letter is
 * always capitalized.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import nl.alvinor.socie.R;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class EventDayHeaderWidget extends FrameLayout {

    private final TextView textView;

    public EventDayHeaderWidget(Context context) {
        this(context, null);
    }

    public EventDayHeaderWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.event_day_header_widget, this);

        this.textView = findViewById(R.id.text_view);
    }

    public void setDate(LocalDate date) {
        // The color is reset to the primary text color on every bind, so a header recycled from a
        // "today" row does not stay red.
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.txtPrimary));

        String text;
        LocalDate today = DateTime.now().toLocalDate();
        if (date.equals(today)) {
            text = getContext().getString(R.string.common_today);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.txtRed));
        } else if (date.equals(today.plusDays(1))) {
            text = getContext().getString(R.string.common_tomorrow);
        } else {
            text = date.toString("EEEE d MMMM");
        }
        // Capitalizes the first character using the default locale, e.g. a pattern result starting
        // "monday 3 ..." becomes "Monday 3 ...".
        text = text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
        textView.setText(text);
    }
}
