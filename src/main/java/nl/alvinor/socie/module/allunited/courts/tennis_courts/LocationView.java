/*
 * Shows a tennis court location by its short name and expands to the full name when tapped. The
 * full name collapses again when tapped or after EXPAND_MILLIS. The countdown uses a
 * java.util.Timer whose task runs off the UI thread, so the collapse is posted back to the UI
 * thread through the hosting activity.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.tennis.TennisCourtLocation;
import nl.alvinor.socie.util.Util;

public class LocationView extends FrameLayout {

    /**
     * Time in milliseconds that the full name stays visible after expanding, here 3.5 seconds.
     */
    private static final int EXPAND_MILLIS = 3500;

    private Timer collapseTimer;

    private final TextView nameTextView;
    private final TextView shortNameTextView;

    public LocationView(Context context) {
        super(context);
        inflate(context, R.layout.location_view, this);

        nameTextView = findViewById(R.id.name_text_view);
        nameTextView.setOnClickListener(view -> collapse());
        shortNameTextView = findViewById(R.id.short_name_text_view);
        shortNameTextView.setOnClickListener(view -> expand());

    }

    public void setLocation(TennisCourtLocation location) {
        if (location != null) {
            nameTextView.setText(location.name);
            shortNameTextView.setText(location.shortName);
        }
        // Always resets to the short form, even for a null location, so a rebound view never keeps
        // an expanded state.
        collapse();
    }

    private void expand() {
        shortNameTextView.setVisibility(GONE);
        nameTextView.setVisibility(VISIBLE);
        // Cancelling the pending timer makes repeated expands restart the full 3.5 seconds instead
        // of collapsing early from an older timer.
        if (collapseTimer != null) {
            collapseTimer.cancel();
        }
        collapseTimer = new Timer();
        collapseTimer.schedule(new CollapseTimerTask(), EXPAND_MILLIS);
    }

    private void collapse() {
        nameTextView.setVisibility(GONE);
        shortNameTextView.setVisibility(VISIBLE);
    }

    private class CollapseTimerTask extends TimerTask {

        @Override
        public void run() {
            // If no activity can be found for the context, the collapse is skipped and the full
            // name stays until it is tapped.
            final Activity activity = Util.getActivityByContext(getContext());
            if (activity != null) {
                activity.runOnUiThread(() -> collapse());
            }
        }
    }
}
