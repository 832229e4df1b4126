/*
 * Renders one event row: the shared header, a registration presence block with a count text and a
 * presence button, and a click target that opens the event screen. The click passes the event and,
 * once loaded, its registration group. updateContents is the entry point: it resets the group,
 * decides whether this row is the event's first day, refreshes every part and starts an
 * asynchronous group load. When the group arrives the button is refreshed. When the presence
 * button reports a change, the event is refetched and fed back through updateContents with the
 * same display date.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Membership;

import org.joda.time.DateTime;

public class WidgetEvent extends FrameLayout {

    private final WidgetEventHeader viewHeader;
    private final View viewPresence;
    private final TextView textPresentCount;
    private final ButtonPresence buttonPresenceStatus;

    /**
     * Set by updateContents; every update method dereferences it, so none may run before the first
     * updateContents.
     */
    private Event event;
    /**
     * Cleared on each updateContents and filled in later by OnGroupLoadedListener; it stays null
     * when loadGroup skips the request.
     */
    private Group group;
    private DateTime displayDate;
    /**
     * False when the row shows a later day of a multi-day event, which keeps the presence block
     * hidden.
     */
    private boolean isFirstDayOfEvent = true;

    public WidgetEvent(Context context) {
        this(context, null);
    }

    public WidgetEvent(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_event, this);

        viewHeader = findViewById(R.id.view_header);
        viewPresence = findViewById(R.id.view_presence);
        textPresentCount = findViewById(R.id.text_present_count);
        buttonPresenceStatus = findViewById(R.id.button_presence_status);

        setupOnClickListener();
    }

    public void setShowCalendar(boolean showCalendar) {
        viewHeader.setShowCalendar(showCalendar);
    }

    private void setupOnClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The group may still be null here if the click comes before the group request
                // answers.
                bundle.putSerializable("event", event);
                bundle.putSerializable("group", group);
                NavigationHelper.navigate(getContext(), R.id.event_fragment, bundle);
            }
        });
    }

    public void updateContents(Event event, DateTime displayDate) {
        this.event = event;
        this.group = null;
        this.displayDate = displayDate;
        // A null display date counts as the first day. For example, an event beginning 3 May 22:00
        // shown with a 4 May display date gives false.
        isFirstDayOfEvent = displayDate == null || new DateTime(event.getBeginDate()).withTimeAtStartOfDay().isEqual(displayDate.withTimeAtStartOfDay());
        viewHeader.updateContents(event, displayDate);
        updatePresence();
        updateContentDescription();
        loadGroup();
    }

    private void updatePresence() {
        viewPresence.setVisibility(GONE);

        // Returning here also skips the count and button refresh, so they keep their previous
        // contents while the block is hidden.
        if(!isFirstDayOfEvent || SocieAuthHandler.isMeMembershipGuest()) {
            return;
        }

        Event.Registration eventRegistration = event.getRegistration();
        if(eventRegistration != null) {
            String type = eventRegistration.getType();
            Object beginDate = eventRegistration.getBeginDate();
            Object endDate = eventRegistration.getEndDate();
            DateTime now = DateTime.now();
            // A missing open date becomes epoch zero, which is always before now, and a missing
            // close date becomes Long.MAX_VALUE milliseconds.
            DateTime registrationOpenDate = new DateTime(beginDate != null ? beginDate : Long.valueOf(0L));
            DateTime registrationCloseDate = new DateTime(endDate != null ? endDate : Long.valueOf(Long.MAX_VALUE));

            // && binds tighter than ||, so type APP needs only an open date in the past, while URL
            // also needs the close date still ahead; any other type keeps the block hidden.
            if(registrationOpenDate.isBefore(now) && ("APP".equalsIgnoreCase(type) || "URL".equalsIgnoreCase(type) && registrationCloseDate.isAfter(now))) {
                viewPresence.setVisibility(VISIBLE);
            }
        }

        // These run whenever the first-day and guest checks pass, even if the presence view stayed
        // hidden above.
        updatePresentCount();
        updatePresenceStatusButton();
    }

    /**
     * Builds text like "12 / 20 present": the count, an optional maximum, then the lower-cased
     * category label. Only APP registrations get text. The first true category among present,
     * absent and maybe picks both the count and the label; with none true, the count is 0 with the
     * present label.
     */
    private void updatePresentCount() {
        textPresentCount.setText(null);

        Event.Registration eventRegistration = event.getRegistration();
        if(eventRegistration == null) {
            return;
        }

        String type = eventRegistration.getType();
        if(!"APP".equalsIgnoreCase(type)) {
            return;
        }

        int presentCount = 0;
        // -1 means no maximum is printed; a limited category with maximum 0 still prints " / 0".
        int maxCount = -1;
        int textResource = R.string.event_present;

        Event.Count eventCount = event.getCount();
        if(eventCount != null) {
            if(eventRegistration.isCategoryPresent()) {
                presentCount = eventCount.getPresent();
            } else if(eventRegistration.isCategoryAbsent()) {
                presentCount = eventCount.getAbsent();
            } else if(eventRegistration.isCategoryMaybe()) {
                presentCount = eventCount.getMaybe();
            }
        }

        if(eventRegistration.isCategoryPresent()) {
            if(eventRegistration.isCategoryPresentLimited()) {
                maxCount = eventRegistration.getCategoryPresentMax();
            }
        } else if(eventRegistration.isCategoryAbsent()) {
            if(eventRegistration.isCategoryAbsentLimited()) {
                maxCount = eventRegistration.getCategoryAbsentMax();
            }
            textResource = R.string.event_absent;
        } else if(eventRegistration.isCategoryMaybe()) {
            if(eventRegistration.isCategoryMaybeLimited()) {
                maxCount = eventRegistration.getCategoryMaybeMax();
            }
            textResource = R.string.event_maybe;
        }

        StringBuilder stringBuilder = new StringBuilder(String.valueOf(presentCount));
        if(maxCount >= 0) {
            stringBuilder.append(" / ");
            stringBuilder.append(maxCount);
        }
        stringBuilder.append(" ");
        stringBuilder.append(getContext().getString(textResource).toLowerCase());
        String text = stringBuilder.toString();
        textPresentCount.setText(text);
    }

    private void updatePresenceStatusButton() {
        // Without a cached membership the button keeps its previous contents, but the change
        // listener is still replaced.
        Membership meMembership = DataController.getInstance().getMeMembership();
        if(meMembership != null) {
            buttonPresenceStatus.updateContents(event, group, meMembership.appendedMembership);
        }

        ButtonPresence.OnPresenceChangedListener listener = new ButtonPresence.OnPresenceChangedListener() {
            @Override
            public void onChange() {
                reloadEvent();
            }
        };
        buttonPresenceStatus.setOnPresenceChangedListener(listener);
    }

    private void reloadEvent() {
        VolleyFeedLoader.VolleyFeedListener<Event> eventVolleyFeedListener = new VolleyFeedLoader.VolleyFeedListener<Event>() {
            @Override
            public void onResponse(Event response) {
                updateContents(response, displayDate);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {

                ToastHelper.showSocieErrorToast(getContext(), errorMessage);
            }
        };

        // The refetch comes back through updateContents with the same displayDate, so the row
        // keeps its day; the group is requested here as well.
        new VolleyFeedLoader(eventVolleyFeedListener, getContext()).getEvent(event.get_id());
        loadGroup();
    }

    private void updateContentDescription() {
        StringBuilder stringBuilder = new StringBuilder();
        if (event.getName() != null) {
            stringBuilder.append(event.getName());
        }
        if (event.getBeginDateTime() != null) {
            stringBuilder.append(" ");
            stringBuilder.append(event.getBeginDateTime().toString("d MMMM yyyy HH:mm"));
        }
        if (event.getEndDateTime() != null) {
            stringBuilder.append(" ");
            stringBuilder.append(event.getEndDateTime().toString("d MMMM yyyy HH:mm"));
        }
        // Missing parts are skipped, so a nameless event's description starts with a space.
        setContentDescription(stringBuilder);
    }

    private void loadGroup() {
        // Only members with the user role request the group, and only for registrations that name
        // one.
        if (event.getRegistration() == null || event.getRegistration().getGroup_id() == null || !SocieAuthHandler.getInstance().hasRole("user")) {
            return;
        }

        OnGroupLoadedListener volleyFeedListener = new OnGroupLoadedListener(getContext());
        new VolleyFeedLoader(volleyFeedListener, getContext()).getGroupV1(event.getRegistration().getGroup_id());
    }

    /**
     * Captures the row's event when created and drops a response that arrives after the row was
     * bound to another event object, so a rebound row does not take a group meant for its earlier
     * event. Failures are not handled here but by the base listener.
     */
    private final class OnGroupLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Group> {

        private final Event requestEvent = event;

        private OnGroupLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Group response) {
            if (requestEvent != event) {
                return;
            }
            group = response;
            updatePresenceStatusButton();
        }
    }
}
