/*
 * Full-screen bottom sheet that hosts SelectPlayersFragment for an existing tennis court
 * reservation, which arrives through the fragment arguments.
 */
package nl.alvinor.socie.module.allunited.courts.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.module.allunited.courts.new_reservation.select_players.SelectPlayersFragment;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;

public class EditPlayersFragment extends AbstractBottomSheetFullScreen {

    private TennisCourtReservation reservation;

    public static EditPlayersFragment newInstance(TennisCourtReservation reservation) {
        Bundle args = new Bundle();
        // Stored as a Serializable under the key that onViewCreated reads back.
        args.putSerializable("reservation", reservation);

        EditPlayersFragment fragment = new EditPlayersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.full_screen_fragment_activity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // Without arguments the reservation stays null and is passed on as null.
            reservation = (TennisCourtReservation) getArguments().getSerializable("reservation");
        }

        // The players screen saves the players and closes this bottom sheet
        if (savedInstanceState == null) {
            // Only on a fresh start: after recreation the child fragment manager restores the
            // players screen itself, and replacing it again would throw away that restored state.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container_view, SelectPlayersFragment.newInstance(reservation))
                    .commit();
        }
    }
}
