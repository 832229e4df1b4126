/*
 * A single day cell of a month picker. It shows the day number, marks today's number in red, swaps
 * background and font weight when selected, and colors up to three calendar-icon dots. setDay,
 * setSelected and setColors each update their own views independently, so callers set whichever
 * they need.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Set;

import nl.alvinor.socie.R;

import org.joda.time.DateTime;

public class WidgetMonthPickerDay extends FrameLayout {

    private TextView[] textCalendarIcon;
    private TextView textDayNumber;
    private View container;

    public WidgetMonthPickerDay(Context context) {
        this(context, null);
    }

    public WidgetMonthPickerDay(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_month_picker_day, this);

        container = findViewById(R.id.container);
        textDayNumber = findViewById(R.id.text_day_number);

        textCalendarIcon = new TextView[]{findViewById(R.id.text_calendar_icon_1),
                findViewById(R.id.text_calendar_icon_2),
                findViewById(R.id.text_calendar_icon_3)};
    }

    public void setDay(DateTime day) {
        // Both dates are moved to the start of the day in their time zone, so isEqual compares
        // calendar days rather than instants. Any time today therefore matches.
        day = day.withTimeAtStartOfDay();
        DateTime today = DateTime.now().withTimeAtStartOfDay();

        textDayNumber.setText(String.valueOf(day.getDayOfMonth()));

        if (day.isEqual(today)) {
            // Other days are not given a color here and keep the one from the layout.
            textDayNumber.setTextColor(getResources().getColor(R.color.txtRed));
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Selected cells get the blue background and a medium-weight font; unselected cells get
        // the gray background and the regular font.
        if (selected) {
            container.setBackground(getResources().getDrawable(R.drawable.btn_secondary_blue_large));
            textDayNumber.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }
        else {
            container.setBackground(getResources().getDrawable(R.drawable.btn_secondary_gray_large));
            textDayNumber.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        }
    }

    /**
     * Colors go to the icons in the set's iteration order, and any beyond the third are ignored.
     * With two colors, icons 0 and 1 are colored and icon 2 turns transparent. With five colors,
     * index ends at 5, so the second loop does nothing.
     */
    public void setColors(Set<Integer> colors) {
        int index = 0;

        for (int color : colors) {
            if (index < textCalendarIcon.length) {
                textCalendarIcon[index].setTextColor(color);
            }

            index++;
        }

        // Hide the remaining icons
        for (; index < textCalendarIcon.length; index++) {
            textCalendarIcon[index].setTextColor(getResources().getColor(R.color.transparent));
        }
    }

}
