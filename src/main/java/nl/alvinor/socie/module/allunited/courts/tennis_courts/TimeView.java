/*
 * Shows one time-of-day label with a small pivot marker in the same color, styling full hours
 * differently from times within the hour. Callers set the time with setTime, which stores it and
 * restyles both views at once.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;

import org.joda.time.LocalTime;

public class TimeView extends FrameLayout {
    private final TextView timeTextView;
    private final View pivotView;
    private LocalTime time;

    public TimeView(Context context) {
        this(context, null);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.time_view, this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An elevation of 1 on API 21 and later draws this view above siblings at the default
            // elevation of 0.
            setZ(1);
        }

        timeTextView = findViewById(R.id.time_text_view);
        pivotView = findViewById(R.id.pivot_view);
    }

    public void setTime(LocalTime time) {
        this.time = time;

        updateView();
    }

    private void updateView() {
        // These defaults apply when time is null: a color of 0 (fully transparent), no text and a
        // null typeface clear the label and hide the pivot.
        int color = 0;
        Typeface typeface = null;
        String timeString = null;

        if (time != null) {
            // Only a full hour gets the primary color and medium weight. For example, 14:00 is
            // emphasised while 14:30 uses the secondary color and default typeface.
            if (time.getMinuteOfHour() == 0) {
                color = getResources().getColor(R.color.txtPrimary);
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            } else {
                color = getResources().getColor(R.color.txtSecondary);
                typeface = Typeface.DEFAULT;
            }

            timeString = time.toString("HH:mm");
        }

        timeTextView.setTextColor(color);
        timeTextView.setText(timeString);
        timeTextView.setTypeface(typeface);

        // The pivot takes the same color as the text, so both change together.
        pivotView.setBackgroundColor(color);
    }
}
