/*
 * Loads one tennis court reservation from the server by its id, shows its date, court, status and
 * players, and lets the user add or remove players, delete it, put it in a calendar or share it as
 * an image. newInstance stores only the module id; setListener must supply the parent
 * FragmentTennisCourts and the reservation id before onCreateView runs, because that method starts
 * the fetch at once. Requests go through a VolleyFeedLoader built with this fragment, and the
 * public on...Result methods and requestFailed handle their outcomes. The tennisCourtReservation
 * field holds the last fetched reservation and is the shared state read by the view, the dialogs,
 * saving and sharing. Each player change sends the whole player list, after which the reservation
 * is fetched again and the parent's slots are reloaded.
 */
package nl.alvinor.socie.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogMembershipsSelect;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsReservationPlayer;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentTennisReservationUpdate extends Fragment {
    /**
     * Read from the arguments in onCreate and passed on only to the membership selection dialog.
     */
    private String moduleId;

    /**
     * Null until the first fetch result arrives; handlers that read it without a null check can
     * only be reached from views that exist after a result was shown.
     */
    private TennisCourtReservation tennisCourtReservation;
    /**
     * Set only through setListener and not kept in the argument bundle, so after the system
     * recreates the fragment this and reservationId are null.
     */
    private FragmentTennisCourts fragmentTennisCourts;
    private String reservationId;

    private LoadingViewHelper loadingViewHelper;

    private TextView tvDate;
    private TextView tvTime;
    private SimpleDraweeView imgCourt;
    private TextView tvCourtName;
    private TextView tvCourtType;
    private TextView tvReservationId;
    private TextView tvReservationStatus;
    private LinearLayout llMemberships;
    private TextView tvDelete;
    private TextView tvSave;
    private TextView tvShare;

    /**
     * The module id goes into the arguments bundle, which Android restores when it recreates the
     * fragment, unlike the values given to setListener.
     */
    public static FragmentTennisReservationUpdate newInstance(String moduleId) {


        Bundle args = new Bundle();
        args.putString("module_id", moduleId);

        FragmentTennisReservationUpdate fragment = new FragmentTennisReservationUpdate();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws IllegalStateException when no bundle was set, so instances must
        // come from newInstance.
        moduleId = requireArguments().getString("module_id");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tennis_reservation_update, container, false);

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), rootView, null);

        rootView.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is left to the parent, which owns the bottom bar this fragment sits in.
                fragmentTennisCourts.closeBottomBar();
            }
        });
        tvDelete = rootView.findViewById(R.id.tvDelete);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteReservation();
            }
        });
        tvSave = rootView.findViewById(R.id.tvSave);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveReservation();
            }
        });
        tvShare = rootView.findViewById(R.id.tvShare);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReservation();
            }
        });

        this.tvDate = rootView.findViewById(R.id.tvDate);
        this.tvTime = rootView.findViewById(R.id.tvTime);
        this.imgCourt = rootView.findViewById(R.id.imgCourt);
        this.tvCourtName = rootView.findViewById(R.id.tvCourtName);
        this.tvCourtType = rootView.findViewById(R.id.tvCourtType);
        tvReservationStatus = rootView.findViewById(R.id.tvReservationStatus);
        tvReservationId = rootView.findViewById(R.id.tvReservationId);
        llMemberships = rootView.findViewById(R.id.llMemberships);


        // Started only after every view field is bound, because the result handler writes straight
        // into them.
        getReservation();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void setListener(FragmentTennisCourts fragmentTennisCourts, String reservationId) {
        this.fragmentTennisCourts = fragmentTennisCourts;
        this.reservationId = reservationId;
    }

    public void getReservation() {
        loadingViewHelper.loading();

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        volleyFeedLoader.getTennisCourtReservation("TENNIS_COURT_RESERVATION", reservationId);
    }

    /**
     * The result is stored and the loader hidden even when the fragment is no longer added, but
     * the views are only filled while it is still active.
     */
    public void onTennisCourtReservationResult(TennisCourtReservation tennisCourtReservation) {
        this.tennisCourtReservation = tennisCourtReservation;

        loadingViewHelper.hide();

        if (isFragmentUIActive()) {
            updateView();
        }
    }

    private void updateView() {
        String formattedDate = DateHelper.getDateNoTime(getContext(), tennisCourtReservation.beginDate.toDate());
        // Upper-cases only the first character of the formatted date, so a text starting with a
        // lowercase word gets a capital first letter; an empty or null result is left as it is.
        if (formattedDate != null && formattedDate.length() > 0) {
            formattedDate = formattedDate.substring(0, 1).toUpperCase() + formattedDate.substring(1);
        }
        this.tvDate.setText(formattedDate);

        String formattedTime = DateHelper.getTimeOfDate(tennisCourtReservation.beginDate.toDate());
        // Duration is appended only when positive; for 60 the text becomes the time, a comma, and
        // the minutes string formatted with "60".
        if (tennisCourtReservation.duration > 0) {
            formattedTime += ", " + getString(R.string.common_minutes_many, String.valueOf(tennisCourtReservation.duration));
        }
        this.tvTime.setText(formattedTime);
        // courtColor must be text that Color.parseColor accepts, such as "#RRGGBB", or this call
        // throws.
        this.imgCourt.setBackgroundColor(Color.parseColor(tennisCourtReservation.courtColor));
        this.tvCourtName.setText(tennisCourtReservation.courtName);
        this.tvCourtType.setText(tennisCourtReservation.groupName);
        tvReservationId.setText(tennisCourtReservation.id);

        if (tennisCourtReservation.isConfirmed) {
            tvReservationStatus.setText(R.string.tennis_court_reservation_status_confirmed);
        } else {
            tvReservationStatus.setText(R.string.tennis_court_reservation_status_reserved);
        }

        // Delete is offered only when the server allows it and the signed-in user is one of the
        // players.
        if (tennisCourtReservation.canDelete && isCurrentUserInSlotReservation()) {
            tvDelete.setVisibility(View.VISIBLE);
        } else {
            tvDelete.setVisibility(View.GONE);
        }

        updateMembershipsView();
    }

    /**
     * Rebuilds the player cards from scratch: the owner's card first, then every other player with
     * a reference, then "+" placeholders up to four slots when the reservation can be updated.
     * With the owner and one other player and canUpdate true, that gives two cards and two
     * placeholders. Players whose externalReference is null get no card. shareReservation relies
     * on placeholders always being appended after the player cards.
     */
    private void updateMembershipsView() {
        llMemberships.removeAllViews();

        if (tennisCourtReservation != null && tennisCourtReservation.players != null) {
            for (AllUnitedTennisCourtsReservationPlayer membership : tennisCourtReservation.players) {
                if (membership.externalReference != null && membership.externalReference.equalsIgnoreCase(tennisCourtReservation.ownerExternalReference)) {
                    llMemberships.addView(addMembershipView(membership));
                }
            }
            for (AllUnitedTennisCourtsReservationPlayer membership : tennisCourtReservation.players) {
                if (membership.externalReference != null && !membership.externalReference.equalsIgnoreCase(tennisCourtReservation.ownerExternalReference)) {
                    llMemberships.addView(addMembershipView(membership));
                }
            }

            // With four or more player cards no placeholder is added.
            if (tennisCourtReservation != null && tennisCourtReservation.canUpdate && llMemberships.getChildCount() < 4) {
                for (int i = llMemberships.getChildCount(); i < 4; i++) {
                    llMemberships.addView(addMembershipViewPlaceholder());
                }
            }
        }
    }

    /**
     * Uses the same layout as a player card but shows a blue "+" instead of initials or a photo,
     * and opens the selection dialog when tapped.
     */
    private View addMembershipViewPlaceholder() {
        LinearLayout vWrap = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.view_membership_square_large, null);

        vWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMembershipSelectDialog();
            }
        });

        vWrap.findViewById(R.id.tvAvatar).setBackgroundResource(R.drawable.bg_rounded_blue_full);

        ((TextView)vWrap.findViewById(R.id.tvAvatar)).setText("+");

        ((TextView)vWrap.findViewById(R.id.tvAvatar)).setTextSize(30);

        ((TextView)vWrap.findViewById(R.id.tvAvatar)).setTextColor(getResources().getColor(R.color.white));

        vWrap.findViewById(R.id.imgAvatar).setVisibility(View.GONE);

        return vWrap;
    }

    private View addMembershipView(final AllUnitedTennisCourtsReservationPlayer tennisCourtMembership) {
        LinearLayout vWrap = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.view_membership_square_large, null);

        vWrap.setTag(tennisCourtMembership.externalReference);

        vWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMembershipDialog(tennisCourtMembership);
            }
        });

        // The status label is made visible only for non-empty statusText; otherwise the layout's
        // own visibility is kept.
        if (tennisCourtMembership.statusText != null && tennisCourtMembership.statusText.length() > 0) {
            vWrap.findViewById(R.id.tvStatus).setVisibility(View.VISIBLE);
            ((TextView)vWrap.findViewById(R.id.tvStatus)).setText(tennisCourtMembership.statusText);
        }

        ((TextView)vWrap.findViewById(R.id.tvName)).setText(MembershipHelper.getFullName(getContext(), tennisCourtMembership.appendedMembership));

        // Initials are always set; the photo view is shown only when a URL was found and hidden
        // otherwise.
        String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), tennisCourtMembership.appendedMembership, true);
        ((TextView)vWrap.findViewById(R.id.tvAvatar)).setText(MembershipHelper.getAvatarLetters(tennisCourtMembership.appendedMembership));
        if (avatarUrl != null) {
            vWrap.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
            ((SimpleDraweeView)vWrap.findViewById(R.id.imgAvatar)).setImageURI(avatarUrl);
        } else {
            vWrap.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
        }

        return vWrap;
    }

    /**
     * Placeholders exist only after a reservation with a non-null players list was drawn, so both
     * are non-null here. The players' memberships are collected in reservation order and passed,
     * with this fragment as listener, to the dialog.
     */
    private void openMembershipSelectDialog() {
        ArrayList<AppendedMembership> currentMemberships = new ArrayList<>();
        for (AllUnitedTennisCourtsReservationPlayer tennisCourtMembership : tennisCourtReservation.players) {
            currentMemberships.add(tennisCourtMembership.appendedMembership);
        }
        DialogMembershipsSelect dialogMembershipsSelect = DialogMembershipsSelect.newInstance(moduleId);
        dialogMembershipsSelect.setPlayers(currentMemberships);
        dialogMembershipsSelect.setListeners(this);
        // The dialog is shown only while the fragment is attached to an activity.
        if (getActivity() != null) {
            dialogMembershipsSelect.show(getChildFragmentManager(), "DialogMembershipsSelect");
        }
    }

    /**
     * Builds the complete list, not just the addition: the new reference comes first, then each
     * existing player's reference, all comma-separated. Adding "C" to players "A" and "B" sends
     * "C,A,B"; players without a reference are dropped.
     */
    public void addMembershipToReservation(String externalReference) {
        if (tennisCourtReservation.players != null) {
            for (AllUnitedTennisCourtsReservationPlayer membership : tennisCourtReservation.players) {
                if (membership.externalReference != null) {
                    externalReference += "," + membership.externalReference;
                }
            }
        }
        updateReservation(externalReference);
    }

    /**
     * The owner cannot be removed and a reservation that cannot be updated shows a message
     * instead. Otherwise the remaining references are joined, each with a leading comma, so
     * removing "B" from "A", "B", "C" sends ",A,C"; matching ignores case.
     */
    private void removeMembershipFromReservation(String externalReference) {
        if (tennisCourtReservation.canUpdate) {
            if (tennisCourtReservation.ownerExternalReference != null && tennisCourtReservation.ownerExternalReference.equalsIgnoreCase(externalReference)) {
                Toast.makeText(getActivity(), R.string.tennis_court_reservation_player_required, Toast.LENGTH_LONG).show();
            } else {
                String newExternalReferences = "";
                if (tennisCourtReservation.players != null) {
                    for (AllUnitedTennisCourtsReservationPlayer membership : tennisCourtReservation.players) {
                        if (membership.externalReference != null && !membership.externalReference.equalsIgnoreCase(externalReference)) {
                            newExternalReferences += "," + membership.externalReference;
                        }
                    }
                }
                updateReservation(newExternalReferences);
            }
        } else {
            Toast.makeText(getActivity(), R.string.tennis_court_reservation_update_impossible, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The loading overlay stays until the refreshed reservation arrives after a successful update,
     * or requestFailed hides it.
     */
    private void updateReservation(String externalReference) {
        loadingViewHelper.show();

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        volleyFeedLoader.updateTennisCourtReservation(tennisCourtReservation.id, externalReference);
    }

    /**
     * Refreshes this view first and then the parent's slot list, so both show the new players; the
     * toast needs an attached activity.
     */
    public void onTennisCourtReservationUpdateResult() {
        getReservation();
        fragmentTennisCourts.reloadTennisCourtSlots();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.tennis_court_reservation_updated, Toast.LENGTH_SHORT).show();
        }
        UtilAnalytics.logEvent(getActivity(), "Tennis Reservation Updated");
    }

    /**
     * Asks for confirmation first; the delete request carries the reservation id and the signed-in
     * user's external reference, and a confirm with no reservation loaded does nothing.
     */
    private void deleteReservation() {
        if (getContext() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
            builder.setTitle(R.string.tennis_court_reservation_dialog_remove_title);
            builder.setMessage(R.string.tennis_court_reservation_dialog_remove_content);
            builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (tennisCourtReservation != null) {
                        loadingViewHelper.loading();
                        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(FragmentTennisReservationUpdate.this, getContext());
                        volleyFeedLoader.deleteTennisCourtReservation(tennisCourtReservation.id, DataController.getInstance().getUserMembershipExternalReference());
                    }
                }
            });
            builder.setNegativeButton(R.string.common_no, null);

            // The dialog is shown only while the fragment is still added and not being removed.
            if (isFragmentUIActive()) {
                builder.show();
            }
        }
    }

    /**
     * Fills a calendar event editor intent. The title lists the first name of every player other
     * than the signed-in user, falling back to the last name and skipping players with neither, so
     * players "Anna" and "Bob" plus the user give "Anna, Bob". This part assumes the players list
     * is non-null.
     */
    private void saveReservation() {
        if (tennisCourtReservation != null) {
            String players = "";
            for (int i = 0; i < tennisCourtReservation.players.size(); i++) {
                String externalReference = tennisCourtReservation.players.get(i).externalReference;
                if (externalReference == null || !externalReference.equalsIgnoreCase(DataController.getInstance().getUserMembershipExternalReference())) {
                    if (tennisCourtReservation.players.get(i).firstName != null && tennisCourtReservation.players.get(i).firstName.length() > 0) {
                        players += tennisCourtReservation.players.get(i).firstName + ", ";
                    } else if (tennisCourtReservation.players.get(i).lastName != null && tennisCourtReservation.players.get(i).lastName.length() > 0) {
                        players += tennisCourtReservation.players.get(i).lastName + ", ";
                    }
                }
            }

            // Drops the trailing ", " left by the loop above.
            if (players.length() > 0 && players.endsWith(", ")) {
                players = players.substring(0, players.length() - 2);
            }

            String courtType = tennisCourtReservation.groupName;
            if (courtType == null) {
                courtType = "";
            }

            String title = getString(R.string.tennis_court_reservation_event_title, players, courtType);

            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra(CalendarContract.Events.TITLE, title);
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, tennisCourtReservation.courtName);
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, tennisCourtReservation.beginDate.toDate().getTime());
            // Without an end date the event ends at its begin time.
            if (tennisCourtReservation.endDate != null) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, tennisCourtReservation.endDate.toDate().getTime());
            } else {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, tennisCourtReservation.beginDate.toDate().getTime());
            }

            // startActivity throws when no app handles the intent; the exception is reported to
            // Crashlytics and the analytics event is logged only on success.
            try {
                startActivity(intent);
                UtilAnalytics.logEvent(getContext(), "Tennis Reservation Saved");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Hides the close button, border and bottom options, removes the "+" placeholders, renders the
     * reservation block as a shared image, then restores the controls and rebuilds the player
     * cards.
     */
    private void shareReservation() {
        if (getActivity() != null && getView() != null) {
            View rootView = getView();
            // Each visibility is saved first so the restore step puts back whatever state the
            // control had before, not simply VISIBLE.
            int closeVisibility = rootView.findViewById(R.id.tvClose).getVisibility();
            int borderVisibility = rootView.findViewById(R.id.viewBorder).getVisibility();
            int bottomOptionsVisibility = rootView.findViewById(R.id.llBottomOptions).getVisibility();
            getView().findViewById(R.id.tvClose).setVisibility(View.GONE);
            getView().findViewById(R.id.viewBorder).setVisibility(View.GONE);
            getView().findViewById(R.id.llBottomOptions).setVisibility(View.GONE);

            int memberCount = 0;
            if (tennisCourtReservation != null && tennisCourtReservation.players != null) { // remove "add member" buttons
                memberCount = tennisCourtReservation.players.size();
            }
            // Removes children from the end until only as many remain as there are players, which
            // removes only placeholders because they are always added after the player cards.
            while (llMemberships.getChildCount() > memberCount) {
                llMemberships.removeViewAt(llMemberships.getChildCount() - 1);
            }

            ImageHelper.shareViewAsImage(this, getView().findViewById(R.id.llReservation));

            rootView.findViewById(R.id.tvClose).setVisibility(closeVisibility);
            rootView.findViewById(R.id.viewBorder).setVisibility(borderVisibility);
            rootView.findViewById(R.id.llBottomOptions).setVisibility(bottomOptionsVisibility);
            // Rebuilding brings back the placeholders removed for the image.
            updateMembershipsView();
            UtilAnalytics.logEvent(getActivity(), "Tennis Reservation Shared");
        }
    }

    /**
     * The toast, closing the bottom bar and the slot reload all happen only while the fragment is
     * active; a result arriving after removal changes nothing.
     */
    public void onTennisCourtReservationDeleteResult() {
        if (isFragmentUIActive() && getContext() != null) {
            Toast.makeText(getActivity(), R.string.tennis_court_reservation_removed, Toast.LENGTH_LONG).show();
            fragmentTennisCourts.closeBottomBar();
            fragmentTennisCourts.reloadTennisCourtSlots();
            UtilAnalytics.logEvent(getActivity(), "Tennis Reservation Deleted");
        }
    }

    /**
     * Lists "view profile" for every player and "remove" only when the signed-in user is a player;
     * the owner also gets "remove", but removeMembershipFromReservation turns that down.
     */
    private void showMembershipDialog(final AllUnitedTennisCourtsReservationPlayer membership) {
        if (getContext() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
            builder.setTitle(R.string.moments_comment_options);

            final List<String> options = new ArrayList<>();
            options.add(getString(R.string.common_view_profile));
            if (isCurrentUserInSlotReservation()) {
                options.add(getString(R.string.tennis_court_reservation_player_remove));
            }

            // The chosen entry is matched by its label text rather than its index, because the
            // list's length depends on whether "remove" was added.
            builder.setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getContext() == null) {
                        return;
                    }
                    // Opening a profile needs the player's appendedMembership; when it is null the
                    // tap does nothing.
                    if (getActivity() != null && options.get(which).equalsIgnoreCase(getActivity().getString(R.string.common_view_profile)) && membership.appendedMembership != null) {
                        MembershipHelper.openMembership(getContext(), membership.appendedMembership);
                    }
                    else if (options.get(which).equalsIgnoreCase(getString(R.string.tennis_court_reservation_player_remove))) {
                        removeMembershipFromReservation(membership.externalReference);
                    }
                }
            });

            builder.setPositiveButton(R.string.common_cancel, null);

            if (isFragmentUIActive()) {
                builder.show();
            }
        }
    }

    /**
     * True when any player's reference matches the signed-in user's reference, ignoring case;
     * false when the reservation, the user's reference or the player list is missing or empty.
     */
    private boolean isCurrentUserInSlotReservation() {
        String membershipExternalReference = DataController.getInstance().getUserMembershipExternalReference();
        if (tennisCourtReservation != null && membershipExternalReference != null && tennisCourtReservation.players != null && tennisCourtReservation.players.size() > 0) {
            for (AllUnitedTennisCourtsReservationPlayer membership : tennisCourtReservation.players) {
                if (membership.externalReference != null && membership.externalReference.equalsIgnoreCase(membershipExternalReference)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only status 417 shows the server's own message, falling back to the generic text when none
     * came; any other code shows the generic text. Nothing happens while the fragment is inactive.
     */
    public void requestFailed(final int statusCode, ErrorMessage errorMessage) {
        if (isFragmentUIActive()) {
            loadingViewHelper.hide();

            if (statusCode == 417) {
                if (errorMessage != null && errorMessage.getErrorMessage() != null) {
                    Toast.makeText(getActivity(), errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checked before touching views or showing dialogs, because results and clicks can arrive
     * after the fragment has left its activity.
     */
    private boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
