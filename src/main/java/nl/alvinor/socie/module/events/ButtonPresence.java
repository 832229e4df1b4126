/*
 * Shows a single button with an event's registration state and the action a tap on it takes.
 * `updateContents` first clears every subview, then chooses a case. With no registration or type,
 * or before the begin date, it stays a plain gray button with no listener. An open URL
 * registration opens an external link. An app registration is dimmed with an explanatory toast, or
 * opens `BottomSheetReportPresence`, and is coloured by the membership's current answer. When that
 * sheet is dismissed, the `OnPresenceChangedListener` is told so that the owner can reload data
 * and call `updateContents` again.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Group;

import org.joda.time.DateTime;

public class ButtonPresence extends FrameLayout {
    private Event event;
    private Group group;
    private AppendedMembership membership;

    /**
     * Optional callback fired after the presence sheet closes; it may stay null.
     */
    private OnPresenceChangedListener onPresenceChangedListener;

    private TextView textStatus;
    private View button;
    private TextView textButton;
    private TextView textStatusIcon;
    private View divider;
    private View dropdown;

    public ButtonPresence(final Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.button_presence, this);

        textStatus = findViewById(R.id.text_status);
        button = findViewById(R.id.button);
        textButton = findViewById(R.id.text_button);
        textStatusIcon = findViewById(R.id.text_status_icon);
        divider = findViewById(R.id.divider);
        dropdown = findViewById(R.id.dropdown);
    }

    public void updateContents(Event event, Group group, AppendedMembership membership) {
        this.event = event;
        this.group = group;
        this.membership = membership;

        // The view can be updated several times, so every call resets the text, colour, listener
        // and extra parts before choosing a state.
        textStatus.setText(null);
        button.setAlpha(1);
        button.setBackground(getResources().getDrawable(R.drawable.btn_secondary_gray));
        button.setOnClickListener(null);
        textButton.setVisibility(GONE);
        textStatusIcon.setText(null);
        divider.setVisibility(GONE);
        dropdown.setVisibility(GONE);

        Event.Registration registration = event.getRegistration();

        if (registration == null) {
            return;
        }

        String type = registration.getType();

        if (type == null) {
            return;
        }

        // Without a begin date registration is open; without an end date it never closes
        Object begin_date = registration.getBeginDate();
        // A null begin date becomes epoch 0, which is always in the past, so registration counts
        // as open.
        DateTime begin = new DateTime(begin_date != null ? begin_date : 0L);

        DateTime now = DateTime.now();

        // Before registration opens the button keeps its reset gray look with no click action.
        if (begin.isAfter(now)) {
            return;
        }

        Object end_date = registration.getEndDate();
        // A null end date becomes Long.MAX_VALUE, so `end.isAfter(now)` is true and registration
        // never counts as closed.
        DateTime end = new DateTime(end_date != null ? end_date : Long.MAX_VALUE);

        // A URL registration is only actionable while open; once closed it matches neither branch
        // and keeps the reset state.
        if (type.equalsIgnoreCase("URL") && end.isAfter(now)) {
            button.setOnClickListener(getOnRegisterButtonClickListener());
            textButton.setText(R.string.event_register);
            textButton.setVisibility(VISIBLE);
            textStatusIcon.setText(R.string.fa_external_link_alt);
            textStatusIcon.setTextColor(getResources().getColor(R.color.txtSecondary));
            return;
        }

        if (type.equalsIgnoreCase("APP")) {
            // `membership` must be non-null here; a null id leaves the button inert.
            String membership_id = membership._id;

            if (membership_id == null) {
                return;
            }

            // Eligibility is checked before the end date, so an ineligible membership sees the
            // "not possible" toast even after closing. In all three cases the current status is
            // still drawn below.
            if (!EventHelper.canMembershipRegister(membership_id, registration)) {
                button.setAlpha(0.5f);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRegistrationNotPossibleToast();
                    }
                });
            } else if (end.isBefore(now)) {
                button.setAlpha(0.5f);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRegistrationClosedToast();
                    }
                });
            } else {
                button.setAlpha(1);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showReportPresenceBottomSheet();
                    }
                });
            }

            String userPresenceStatus = EventHelper.getUserPresenceStatus(group, membership_id);

            // The switch matches exact uppercase strings, so any other value, including a
            // differently cased one, falls to the neutral "presence" prompt.
            if (userPresenceStatus != null) {
                switch (userPresenceStatus) {
                    case "PRESENT":
                        textStatus.setText(getContext().getString(R.string.event_present));
                        button.setBackground(getResources().getDrawable(R.drawable.btn_primary_green));
                        textStatusIcon.setText(getContext().getString(R.string.fa_check));
                        textStatusIcon.setTextColor(getResources().getColor(R.color.white));
                        divider.setVisibility(VISIBLE);
                        dropdown.setVisibility(VISIBLE);
                        break;
                    case "ABSENT":
                        textStatus.setText(getContext().getString(R.string.event_absent));
                        button.setBackground(getResources().getDrawable(R.drawable.btn_primary_red));
                        textStatusIcon.setText(getContext().getString(R.string.fa_times));
                        textStatusIcon.setTextColor(getResources().getColor(R.color.white));
                        divider.setVisibility(VISIBLE);
                        dropdown.setVisibility(VISIBLE);
                        break;
                    case "MAYBE":
                        textStatus.setText(getContext().getString(R.string.event_maybe));
                        button.setBackground(getResources().getDrawable(R.drawable.btn_primary_yellow));
                        textStatusIcon.setText(getContext().getString(R.string.fa_question));
                        textStatusIcon.setTextColor(getResources().getColor(R.color.white));
                        divider.setVisibility(VISIBLE);
                        dropdown.setVisibility(VISIBLE);
                        break;
                    default:
                        textButton.setText(R.string.events_presence);
                        textButton.setVisibility(VISIBLE);
                        textStatusIcon.setText(R.string.fa_caret_down);
                        textStatusIcon.setTextColor(getResources().getColor(R.color.txtSecondary));
                        break;

                }

                return;
            }

            // No recorded answer shows the same neutral prompt with a dropdown caret.
            textButton.setText(R.string.events_presence);
            textButton.setVisibility(VISIBLE);
            textStatusIcon.setText(R.string.fa_caret_down);
            textStatusIcon.setTextColor(getResources().getColor(R.color.txtSecondary));
        }
    }

    /**
     * The URL is read when the button is tapped, from the event stored by the latest
     * `updateContents`.
     */
    private OnClickListener getOnRegisterButtonClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = event.getRegistration().getUrl();
                ActionHelper.openUrlExternal(getContext(), url, "Calendar Registration External", "event_id", event.get_id());
            }
        };
    }

    /**
     * The sheet receives the same event, group and membership as this button. Its dismiss listener
     * fires on every close, including cancel and back, so `onChange` can run even when nothing was
     * changed.
     */
    private void showReportPresenceBottomSheet() {
        BottomSheetReportPresence presenceBottomSheet = new BottomSheetReportPresence(getContext());
        presenceBottomSheet.updateContents(event, group, membership);
        presenceBottomSheet.show();
        presenceBottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (onPresenceChangedListener != null) {
                    onPresenceChangedListener.onChange();
                }
            }
        });
    }

    private void showRegistrationClosedToast() {
        Context context = getContext();
        ToastHelper.showSocieToast(context, context.getString(R.string.event_registration_closed));
    }

    private void showRegistrationNotPossibleToast() {
        Context context = getContext();
        ToastHelper.showSocieToast(context, context.getString(R.string.event_registration_not_possible));
    }

    public void setOnPresenceChangedListener(OnPresenceChangedListener onPresenceChangedListener) {
        this.onPresenceChangedListener = onPresenceChangedListener;
    }

    /**
     * Implemented by the owner to refresh after the presence sheet closes.
     */
    public interface OnPresenceChangedListener {
        void onChange();
    }
}
