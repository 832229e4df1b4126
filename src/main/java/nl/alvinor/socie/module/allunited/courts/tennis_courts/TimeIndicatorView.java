/*
 * A FrameLayout that inflates time_indicator_view into itself, giving TimeIndicatorDecoration a
 * view it measures, lays out and draws directly onto the canvas.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import nl.alvinor.socie.R;

public class TimeIndicatorView extends FrameLayout {
    public TimeIndicatorView(Context context) {
        this(context, null);
    }

    public TimeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.time_indicator_view, this);
    }
}
