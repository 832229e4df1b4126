/*
 * Shows a bottom-sheet dialog in which one membership reports presence, absence or maybe for an
 * event, or undoes its current answer. `updateContents` stores the event, group and membership and
 * draws the header, the family-member line and the category rows. It must run before the sheet is
 * shown, because every later step reads those fields. A tap on a row calls `registerEvent`, which
 * shows the loading overlay and sends the registration. On success `reloadGroup` fetches the
 * registration's group, and `onGroupReloaded` redraws the rows, hides the overlay and closes the
 * sheet. Any failed request shows an error toast and closes the sheet.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.WidgetAvatar;
import nl.alvinor.socie.widget.WidgetGenericRow;

public class BottomSheetReportPresence extends BottomSheetDialog {

    /**
     * Set by `updateContents` and read by every later step; `membership` supplies the id sent with
     * the registration.
     */
    private Event event;
    private Group group;
    private AppendedMembership membership;

    private final WidgetEventHeader eventHeader;
    private final WidgetAvatar avatarFamilyMember;
    private final TextView textReportForFamilyMember;
    private final WidgetGenericRow buttonPresent;
    private final WidgetGenericRow buttonAbsent;
    private final WidgetGenericRow buttonMaybe;
    private final TextView buttonCancel;
    /**
     * Overlay made visible while a request runs and hidden again in `onGroupReloaded`.
     */
    private final View animationLoadingContainer;

    public BottomSheetReportPresence(Context context) {
        super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);

        setContentView(R.layout.bottom_sheet_report_presence);

        eventHeader = findViewById(R.id.event_header);
        avatarFamilyMember = findViewById(R.id.avatar_family_member);
        textReportForFamilyMember = findViewById(R.id.text_report_for_family_member);
        buttonPresent = findViewById(R.id.button_present);
        buttonAbsent = findViewById(R.id.button_absent);
        buttonMaybe = findViewById(R.id.button_maybe);
        buttonCancel = findViewById(R.id.button_cancel);
        animationLoadingContainer = findViewById(R.id.animation_loading_container);

        // Opens the sheet fully expanded instead of in a partly collapsed state.
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * The fields are assigned first because the update methods read them rather than taking
     * parameters.
     */
    public void updateContents(Event event, Group group, AppendedMembership membership) {
        this.event = event;
        this.group = group;
        this.membership = membership;

        eventHeader.updateContents(event, null);
        updateFamilyMember();
        updatePresenceButtons();
        updateCancelButton();
    }

    /**
     * Rebuilds all three category rows from scratch, so it can run again after the group reload
     * without keeping the previous colours or visibility.
     */
    private void updatePresenceButtons() {
        // Each row starts hidden with a neutral icon style; only the categories the registration
        // allows are made visible below.
        for (WidgetGenericRow row : new WidgetGenericRow[]{buttonPresent, buttonAbsent, buttonMaybe}) {
            row.setVisibility(View.GONE);
            row.showIconBackground(true);
            row.setIconBackground(getContext().getResources().getDrawable(R.drawable.bg_txt_secondary));
            row.setIconColor(getContext().getResources().getColor(R.color.white));
            row.setIconSize(18);
            row.setTextRightColor(getContext().getResources().getColor(R.color.txtSecondary));
        }

        buttonPresent.setText(getContext().getString(R.string.event_present));
        buttonAbsent.setText(getContext().getString(R.string.event_absent));
        buttonMaybe.setText(getContext().getString(R.string.event_maybe));
        buttonPresent.setIcon(getContext().getString(R.string.fa_check));
        buttonAbsent.setIcon(getContext().getString(R.string.fa_times));
        buttonMaybe.setIcon(getContext().getString(R.string.fa_question));

        // These default listeners must be set before the status block, which replaces the listener
        // of the currently chosen row with an undo action.
        buttonPresent.setOnClickListener(onPresenceButtonClickListener("PRESENT"));
        buttonAbsent.setOnClickListener(onPresenceButtonClickListener("ABSENT"));
        buttonMaybe.setOnClickListener(onPresenceButtonClickListener("MAYBE"));

        // Without a registration all three rows stay hidden, so the sheet offers no choice.
        Event.Registration registration = event.getRegistration();

        if (registration != null) {
            if (registration.isCategoryPresent()) {
                buttonPresent.setVisibility(View.VISIBLE);
            }

            if (registration.isCategoryAbsent()) {
                buttonAbsent.setVisibility(View.VISIBLE);
            }

            if (registration.isCategoryMaybe()) {
                buttonMaybe.setVisibility(View.VISIBLE);
            }

            Event.Count count = event.getCount();

            Context context = getContext();

            // A limited category shows its taken and maximum counts as the two arguments of a
            // shared format string. For example, 12 present with a maximum of 20 passes "12" and
            // "20". A missing count object counts as 0.
            if (registration.isCategoryPresentLimited()) {
                int totalPresent = 0;

                if (count != null) {
                    totalPresent = count.getPresent();
                }

                int maxPresent = registration.getCategoryPresentMax();

                String text = context.getString(R.string.common_separate_slash, String.valueOf(totalPresent), String.valueOf(maxPresent));
                buttonPresent.setTextRight(text);
            }

            if (registration.isCategoryAbsentLimited()) {
                int totalAbsent = 0;

                if (count != null) {
                    totalAbsent = count.getAbsent();
                }

                int maxAbsent = registration.getCategoryAbsentMax();

                String text = context.getString(R.string.common_separate_slash, String.valueOf(totalAbsent), String.valueOf(maxAbsent));
                buttonAbsent.setTextRight(text);
            }

            if (registration.isCategoryMaybeLimited()) {
                int totalMaybe = 0;

                if (count != null) {
                    totalMaybe = count.getMaybe();
                }

                int maxMaybe = registration.getCategoryMaybeMax();

                String text = context.getString(R.string.common_separate_slash, String.valueOf(totalMaybe), String.valueOf(maxMaybe));
                buttonMaybe.setTextRight(text);
            }

            // Highlights the membership's current answer in green, red or yellow. The status is
            // compared case-insensitively, and any other value leaves `row` null, so no row is
            // highlighted.
            if (membership != null) {
                String membership_id = membership._id;
                String userPresenceStatus = EventHelper.getUserPresenceStatus(group, membership_id);

                if (userPresenceStatus != null) {
                    Resources resources = getContext().getResources();

                    WidgetGenericRow row = null;
                    if (userPresenceStatus.equalsIgnoreCase("PRESENT")) {
                        row = buttonPresent;
                        row.setIconBackground(resources.getDrawable(R.drawable.btn_primary_green));
                    } else if (userPresenceStatus.equalsIgnoreCase("ABSENT")) {
                        row = buttonAbsent;
                        row.setIconBackground(resources.getDrawable(R.drawable.btn_primary_red));
                    } else if (userPresenceStatus.equalsIgnoreCase("MAYBE")) {
                        row = buttonMaybe;
                        row.setIconBackground(resources.getDrawable(R.drawable.btn_primary_yellow));
                    }

                    if (row != null) {
                        // The current choice can be undone by registering without a category
                        SpannableString content = new SpannableString(getContext().getString(R.string.common_undo));
                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                        row.setTextRight(content);
                        row.setTextRightColor(resources.getColor(R.color.txtPrimary));
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                registerEvent(null);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Shows the avatar and a "for myself" or "for <first name>" label only when the registration
     * allows registration by a superior, the current user's membership has extra fields, and more
     * than one family membership is known. In that branch `membership` must be non-null, because
     * its id is compared with the user's own.
     */
    private void updateFamilyMember() {
        avatarFamilyMember.setVisibility(View.GONE);
        textReportForFamilyMember.setVisibility(View.GONE);

        Event.Registration registration = event.getRegistration();
        Membership meMembership = DataController.getInstance().getMeMembership();

        if (registration != null && registration.isRegistrableBySuperior() && meMembership != null) {
            if (meMembership.getExtraFields() == null) {
                return;
            }

            List<AppendedMembership> familyMemberships = DataController.getInstance().getMeFamilyMemberships();

            if (familyMemberships != null && familyMemberships.size() > 1) {
                String avatarLetters = MembershipHelper.getAvatarLetters(membership);
                String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), membership, true);

                avatarFamilyMember.setVisibility(View.VISIBLE);
                avatarFamilyMember.setBorderRadiusRounded();
                avatarFamilyMember.setPlaceholderText(avatarLetters);
                avatarFamilyMember.setImageURI(avatarUrl);

                if (meMembership.get_id().equalsIgnoreCase(membership._id)) {
                    textReportForFamilyMember.setVisibility(View.VISIBLE);
                    textReportForFamilyMember.setText(getContext().getString(R.string.common_for_myself));
                } else {
                    if (membership.firstName != null) {
                        textReportForFamilyMember.setVisibility(View.VISIBLE);
                        textReportForFamilyMember.setText(getContext().getString(R.string.common_for_person, membership.firstName));
                    }
                }
            }
        }
    }

    /**
     * Cancel closes the dialog the same way the back key does, which also triggers any dismiss
     * listener set by the caller.
     */
    private void updateCancelButton() {
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Each listener captures its own category string, which is passed unchanged to
     * `registerEvent`.
     */
    private View.OnClickListener onPresenceButtonClickListener(String category) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerEvent(category);
            }
        };
    }

    /**
     * A null category withdraws the current answer; the three strings register that category. The
     * overlay appears before the request so the user sees progress until the reload finishes or a
     * failure closes the sheet.
     */
    private void registerEvent(String category) {
        animationLoadingContainer.setVisibility(View.VISIBLE);

        String membership_id = membership._id;

        VolleyFeedLoader.VolleyFeedListener listener = new VolleyFeedLoader.VolleyFeedListener<Void>() {
            @Override
            public void onResponse(Void result) {
                onEventRegistered();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage error) {
                ToastHelper.showSocieErrorToast(getContext(), error);
                onBackPressed();
            }
        };

        VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
        loader.registerEvent(event.get_id(), membership_id, category);

        // The null check is needed because switching on a null String throws; an undo therefore
        // logs no analytics event.
        if (category != null) {
            switch (category) {
                case "PRESENT":
                    UtilAnalytics.logEvent(getContext(), "Calendar Registration Present");
                    break;
                case "ABSENT":
                    UtilAnalytics.logEvent(getContext(), "Calendar Registration Absent");
                    break;
                case "MAYBE":
                    UtilAnalytics.logEvent(getContext(), "Calendar Registration Maybe");
                    break;
            }
        }

        // These module flags are set as soon as the request is sent, without waiting for its
        // result.
        DataController.getInstance().setModuleTypeToUpdate("EVENTS");
        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
    }

    /**
     * Success callback of the registration request; it chains straight into the group reload.
     */
    public void onEventRegistered() {
        reloadGroup();
    }

    /**
     * Fetches the group named by the event's registration through the version-1 group request; the
     * result goes to `onGroupReloaded`, and a failure shows a toast and closes the sheet.
     */
    private void reloadGroup() {
        Event.Registration registration = event.getRegistration();

        if (registration != null) {
            String group_id = registration.getGroup_id();

            if (group_id != null) {
                VolleyFeedLoader.VolleyFeedListener listener = new VolleyFeedLoader.VolleyFeedListener<Group>() {
                    @Override
                    public void onResponse(Group result) {
                        onGroupReloaded(result);
                    }

                    @Override
                    public void onRequestFailed(int statusCode, ErrorMessage error) {
                        ToastHelper.showSocieErrorToast(getContext(), error);
                        onBackPressed();
                    }
                };

                VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
                loader.getGroupV1(group_id);
            }
        }
    }

    /**
     * Final step after a successful reload: redraw the rows, hide the overlay and close the sheet.
     * The event id is flagged so that the owning screen can refresh this event.
     */
    public void onGroupReloaded(Group group) {
        updatePresenceButtons();

        animationLoadingContainer.setVisibility(View.GONE);

        onBackPressed();

        DataController.getInstance().setModuleTypeToUpdate("EVENTS");
        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
        DataController.getInstance().setObjectIdToUpdate(event.get_id());
    }
}
