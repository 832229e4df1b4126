/*
 * Renders one upcoming event row: begin time, name styled by whether the event is past or ongoing,
 * and the signed-in member's presence status shown as text plus a colored icon. setEvent fills
 * everything at once from the event, then may start an asynchronous group load; when that group
 * arrives, the presence status is recomputed from it. The event and group fields are shared with
 * the two listeners, and a tap sends both to the event screen.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Membership;

import org.joda.time.DateTime;

public final class EventWidget extends FrameLayout {

    private final TextView beginTimeTextView;
    private final TextView nameTextView;
    private final TextView presenceStatusTextView;
    private final TextView presenceIconTextView;
    /**
     * Current bound event; replaced on every setEvent, including when the row is recycled for
     * another event.
     */
    private Event event;
    /**
     * Group loaded for the event's registration; null until the load finishes, and set back to
     * null on each new event.
     */
    private Group group;

    public EventWidget(Context context) {
        this(context, null);
    }

    public EventWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.event_widget, this);

        beginTimeTextView = findViewById(R.id.begin_time_text_view);
        nameTextView = findViewById(R.id.name_text_view);
        presenceStatusTextView = findViewById(R.id.presence_status_text_view);
        presenceIconTextView = findViewById(R.id.presence_icon_text_view);

        setOnClickListener(new OnEventClickListener());
    }

    public void setEvent(Event event) {
        this.event = event;
        // Clearing the group first keeps a previous event's group from feeding the presence status
        // or the tap arguments of the new event.
        this.group = null;

        updateBeginTime();
        updateName();
        updateStyle();
        updatePresenceStatus();

        // Runs last, so the first presence pass uses a null group and a later response can only
        // refine it.
        loadGroup();
    }

    private void updateBeginTime() {
        String text;
        if (event.getBeginDate() != null) {
            DateTime date = new DateTime(event.getBeginDate());
            text = date.toString("HH:mm");

            beginTimeTextView.setVisibility(View.VISIBLE);
            beginTimeTextView.setText(text);
        } else {
            beginTimeTextView.setVisibility(View.GONE);
        }
    }

    private void updateName() {
        String name = event.getName();
        nameTextView.setText(name);
    }

    private void updateStyle() {
        DateTime beginDate = event.getBeginDateTime();
        DateTime endDate = event.getEndDateTime();
        DateTime now = DateTime.now();

        // If either date is missing, the color and typeface are left as they were.
        if (beginDate == null || endDate == null) {
            return;
        }

        // An event whose end has passed is dimmed to the secondary color; otherwise the primary
        // color is set again, which matters when the row is reused.
        if (endDate.isBefore(now)) {
            nameTextView.setTextColor(getResources().getColor(R.color.txtSecondary));
        } else {
            nameTextView.setTextColor(getResources().getColor(R.color.txtPrimary));
        }

        // Only an event running right now gets the medium typeface, e.g. begin 10:00, end 12:00
        // and now 11:00 gives primary color and medium text, while at 13:00 it gives secondary
        // color and the default typeface.
        if (beginDate.isBefore(now) && endDate.isAfter(now)) {
            nameTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            nameTextView.setTypeface(Typeface.DEFAULT);
        }
    }

    private void updatePresenceStatus() {
        Membership me = DataController.getInstance().getMeMembership();
        // Without a membership for the current user the method returns before touching the
        // presence views.
        if (me == null) {
            return;
        }

        String userId = me.get_id();
        // The status is compared without regard to case against PRESENT, MAYBE and ABSENT, which
        // map to green, yellow and red icon backgrounds with white icon text.
        String status = EventHelper.getUserPresenceStatus(group, userId);

        String text = null;
        String icon = null;
        int textColor = 0;
        Drawable iconBackground = null;

        if ("PRESENT".equalsIgnoreCase(status)) {
            text = getContext().getString(R.string.event_present);
            icon = getContext().getString(R.string.fa_check);
            textColor = getResources().getColor(R.color.white);
            iconBackground = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_green);
        } else if ("MAYBE".equalsIgnoreCase(status)) {
            text = getContext().getString(R.string.event_maybe);
            icon = getContext().getString(R.string.fa_question);
            textColor = getResources().getColor(R.color.white);
            iconBackground = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_yellow);
        } else if ("ABSENT".equalsIgnoreCase(status)) {
            text = getContext().getString(R.string.event_absent);
            icon = getContext().getString(R.string.fa_times);
            textColor = getResources().getColor(R.color.white);
            iconBackground = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_red);
        } else if ((event.getRegistration() != null) && "APP".equalsIgnoreCase(event.getRegistration().getType())) {
            if (event.getRegistration().getEndDate() != null && SocieAuthHandler.getInstance().hasRole("user")) {
                DateTime now = DateTime.now();
                DateTime endDate = new DateTime(event.getRegistration().getEndDate());

                if (endDate.isAfter(now)) {
                    text = getContext().getString(R.string.events_presence);
                    icon = getContext().getString(R.string.fa_question);
                    textColor = getResources().getColor(R.color.txtSecondary);
                    iconBackground = ContextCompat.getDrawable(getContext(), R.drawable.btn_secondary_gray);
                }
            }
        }

        // Any branch that set text also set the icon, color and background, so the text alone
        // decides whether both views are shown or both are hidden.
        if (text != null) {
            presenceStatusTextView.setVisibility(View.VISIBLE);
            presenceStatusTextView.setText(text);

            presenceIconTextView.setVisibility(View.VISIBLE);
            presenceIconTextView.setBackground(iconBackground);
            presenceIconTextView.setText(icon);
            presenceIconTextView.setTextColor(textColor);
        } else {
            presenceStatusTextView.setVisibility(View.GONE);
            presenceIconTextView.setVisibility(View.GONE);
        }
    }

    private void loadGroup() {
        // A group is fetched only when the registration names a group id and the user holds the
        // "user" role; otherwise group stays null.
        if (event.getRegistration() != null && event.getRegistration().getGroup_id() != null && SocieAuthHandler.getInstance().hasRole("user")) {
            VolleyFeedLoader.SocieVolleyFeedListener<Group> listener = new OnGroupLoadedListener(getContext());
            VolleyFeedLoader groupLoader = new VolleyFeedLoader(listener, getContext());
            groupLoader.getGroupV1(event.getRegistration().getGroup_id());
        }
    }

    private final class OnGroupLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Group> {

        /**
         * Captures the event current when the request starts, because the field initializer runs
         * when loadGroup creates the listener.
         */
        private final Event requestEvent = event;

        private OnGroupLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Group response) {
            // Drops the response if the row was rebound to another event while the request was in
            // flight, so a late group cannot overwrite the new event's status.
            if (requestEvent != event) {
                return;
            }
            group = response;
            updatePresenceStatus();
        }
    }

    private class OnEventClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("event", event);
            // The group may still be null here if the tap comes before the load finishes.
            arguments.putSerializable("group", group);

            NavigationHelper.navigate(getContext(), R.id.event_fragment, arguments);
        }
    }
}
