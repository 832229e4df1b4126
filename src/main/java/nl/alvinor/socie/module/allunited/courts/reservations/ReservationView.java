/*
 * Renders one tennis court reservation as a tappable card. setReservation fills in the date range,
 * a court and group line, a comma-separated player line with a guest suffix, and one
 * ReservationPlayerView per player. Tapping the card opens a ReservationFragment dialog for the
 * reservation id. The dialog is shown through the child fragment manager of the fragment that
 * hosts this view. Until setReservation has been called, taps are ignored.
 */
package nl.alvinor.socie.module.allunited.courts.reservations;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsReservationPlayer;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.module.allunited.courts.TennisCourtsHelper;
import nl.alvinor.socie.module.allunited.courts.reservation.ReservationFragment;

public class ReservationView extends FrameLayout implements View.OnClickListener {

    /**
     * Kept so onClick can read the id later; it is null until setReservation runs.
     */
    private TennisCourtReservation reservation;

    private final TextView beginEndDateTextView;
    private final TextView courtGroupNameTextView;
    private final TextView playerNamesTextView;
    private final ViewGroup playersViewGroup;

    public ReservationView(Context context) {
        super(context);
        inflate(context, R.layout.reservation_view, this);

        setOnClickListener(this);

        beginEndDateTextView = findViewById(R.id.begin_end_date_text_view);
        courtGroupNameTextView = findViewById(R.id.court_group_name_text_view);
        playerNamesTextView = findViewById(R.id.player_names_text_view);
        playersViewGroup = findViewById(R.id.players_view_group);
    }

    @Override
    public void onClick(View view) {
        // The dialog is keyed by the reservation id, so a card with no reservation or an empty id
        // does nothing on tap.
        if (reservation != null && !TextUtils.isEmpty(reservation.id)) {
            // AndroidX throws IllegalStateException here if this view is not inside a fragment's
            // view hierarchy.
            Fragment fragment = FragmentManager.findFragment(this);
            ReservationFragment.newInstance(reservation.id).show(fragment.getChildFragmentManager(), "RESERVATION");
        }
    }

    /**
     * The reservation must be non-null because it is dereferenced straight away. Calling this
     * again rebinds the card, and the player views are rebuilt.
     */
    public void setReservation(TennisCourtReservation reservation) {
        this.reservation = reservation;

        beginEndDateTextView.setText(TennisCourtsHelper.getBeginEndDateText(
                getContext(), reservation.beginDate, reservation.endDate));

        StringBuilder courtGroupNameBuilder = new StringBuilder(0);
        // The group name is only shown after a court name. For example, court "1" with group
        // "Park" gives "1 • Park", while a missing court name leaves the line empty even if a
        // group is set.
        if (!TextUtils.isEmpty(reservation.courtName)) {
            courtGroupNameBuilder.append(reservation.courtName);
            if (!TextUtils.isEmpty(reservation.groupName)) {
                courtGroupNameBuilder.append(" • ");
                courtGroupNameBuilder.append(reservation.groupName);
            }
        }
        courtGroupNameTextView.setText(courtGroupNameBuilder);

        StringBuilder playerNamesBuilder = new StringBuilder(0);
        int guestAmount = 0;
        if (reservation.players != null) {
            for (AllUnitedTennisCourtsReservationPlayer reservationPlayer : reservation.players) {
                if (reservationPlayer != null) {
                    // The first name is preferred and the last name is the fallback. A player with
                    // neither name adds no name but still counts toward the guests.
                    String username = reservationPlayer.firstName;
                    if (TextUtils.isEmpty(username)) {
                        username = reservationPlayer.lastName;
                    }
                    if (!TextUtils.isEmpty(username)) {
                        if (playerNamesBuilder.length() > 0) {
                            playerNamesBuilder.append(", ");
                        }
                        playerNamesBuilder.append(username);
                    }

                    // Guests are summed over all players. For example, players with 1 and 2 guests
                    // give 3, which selects the plural string with "3".
                    guestAmount += reservationPlayer.guestAmount;
                }
            }
        }
        // The suffix is appended even when no names were added, so the line can begin with " + ".
        if (guestAmount == 1) {
            playerNamesBuilder.append(" + ");
            playerNamesBuilder.append(getResources().getString(R.string.tennis_court_reservation_guest_single));
        } else if (guestAmount > 1) {
            playerNamesBuilder.append(" + ");
            playerNamesBuilder.append(getResources().getString(R.string.tennis_court_reservation_guests_many, String.valueOf(guestAmount)));
        }
        playerNamesTextView.setText(playerNamesBuilder);

        // Clearing first keeps repeated setReservation calls from stacking old player views.
        playersViewGroup.removeAllViews();
        if (reservation.players != null) {
            for (AllUnitedTennisCourtsReservationPlayer reservationPlayer : reservation.players) {
                if (reservationPlayer != null) {
                    ReservationPlayerView reservationPlayerView = new ReservationPlayerView(getContext());
                    // Right padding from ContextHelper spaces the player views apart in the row.
                    reservationPlayerView.setPadding(0, 0, ContextHelper.getDimensionPixelSize(getContext(), 10), 0);
                    reservationPlayerView.setReservationPlayer(reservationPlayer);
                    playersViewGroup.addView(reservationPlayerView);
                }
            }
        }
    }
}
