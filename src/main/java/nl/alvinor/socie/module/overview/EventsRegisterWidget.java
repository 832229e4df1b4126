/*
 * Shows how many events await a presence report, as a count in a badge tinted with the app's
 * primary color. Tapping the view opens the report-presence screen with the same event list.
 * setWidget must be called before the first tap, because the click listener reads the stored
 * response.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.EventsRegisterWidgetResponse;

public final class EventsRegisterWidget extends FrameLayout {

    private final TextView countTextView;
    private EventsRegisterWidgetResponse widget;

    public EventsRegisterWidget(Context context) {
        this(context, null);
    }

    public EventsRegisterWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.events_register_widget, this);

        countTextView = findViewById(R.id.count_text_view);

        setupCountBackgroundColor();

        setOnClickListener(new OnEventsRegisterClickListener());
    }

    private void setupCountBackgroundColor() {
        // mutate gives this view its own drawable state, so setting the color does not change
        // other views that share the same background resource.
        Drawable background = countTextView.getBackground().mutate();
        // Only a GradientDrawable background is tinted; otherwise the text color also keeps its
        // layout value.
        if (!(background instanceof GradientDrawable)) {
            return;
        }

        int primaryColor = ColorHelper.getPrimaryColor(getContext());
        ((GradientDrawable) background).setColor(primaryColor);

        // Text contrast follows the badge, with white on a dark primary color and primary text
        // color on a light one.
        if (ColorHelper.isDarkColor(primaryColor)) {
            int whiteColor = getContext().getResources().getColor(R.color.white);
            countTextView.setTextColor(whiteColor);
        } else {
            int mainTxtColor = getContext().getResources().getColor(R.color.txtPrimary);
            countTextView.setTextColor(mainTxtColor);
        }
    }

    public void setWidget(EventsRegisterWidgetResponse widget) {
        this.widget = widget;

        updateCount();
    }

    private void updateCount() {
        // A null event list counts as zero, so the badge shows "0" rather than failing.
        int count = widget.events != null ? widget.events.size() : 0;
        countTextView.setText(String.valueOf(count));
    }

    private class OnEventsRegisterClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Bundle arguments = new Bundle();
            // The list is passed as a Serializable under the "events" key and may be null when the
            // response had no events.
            arguments.putSerializable("events", widget.events);

            NavigationHelper.navigate(getContext(), R.id.report_presence_fragment, arguments);
        }
    }
}
