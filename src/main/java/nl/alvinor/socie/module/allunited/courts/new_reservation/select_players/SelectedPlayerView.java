/*
 * Shows one tile of the selected-players grid: a membership view with a remove button. A null
 * membership stands for a guest and is labelled "guest of" the current user's first name. Tapping
 * remove finds the owning SelectPlayersFragment and calls removeMembership with this tile's
 * membership. The remove button is hidden on the current user's own tile.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.select_players;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.widget.VerticalMembershipView;

public class SelectedPlayerView extends FrameLayout {

    private final VerticalMembershipView membershipView;
    private final View removeButton;

    private AppendedMembership membership;

    public SelectedPlayerView(Context context) {
        this(context, null);
    }

    public SelectedPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.selected_player_view, this);

        membershipView = findViewById(R.id.membership_view);
        removeButton = findViewById(R.id.remove_button);

        // FragmentManager.findFragment throws if this view is not inside a fragment's view; for a
        // guest tile the membership passed on is null.
        findViewById(R.id.remove_button_view_group).setOnClickListener((view) -> {
            Fragment fragment = FragmentManager.findFragment(this);
            if (fragment instanceof SelectPlayersFragment) {
                ((SelectPlayersFragment) fragment).removeMembership(membership);
            }
        });
    }

    public void setMembership(AppendedMembership membership) {
        this.membership = membership;
        updateView();
    }

    private void updateView() {
        Membership meMembership = DataController.getInstance().getMeMembership();

        if (membership != null) { // Show membership name
            membershipView.setMembership(membership);
        } else if (meMembership != null && meMembership.appendedMembership != null) { // Show guest (of <name>)
            String firstName = meMembership.appendedMembership.firstName;
            String guestName = getResources().getString(R.string.tennis_court_reservation_guest_of, firstName);
            membershipView.setMembershipName(guestName);
        }

        // The button is also hidden when the current membership or its id is unknown, while guest
        // tiles (null membership) always show it.
        if (membership != null && (meMembership == null || meMembership.get_id() == null || meMembership.get_id().equalsIgnoreCase(membership._id))) {
            // Hide remove button when view is me
            removeButton.setVisibility(View.GONE);
        } else {
            removeButton.setVisibility(View.VISIBLE);
        }
    }
}
