/*
 * Shows one membership as a player row that can be toggled on and off. The enclosing
 * SelectPlayersFragment owns the selection state; it is found lazily from the view and then
 * cached. A tap adds or removes the membership there and then restyles the row. setMembership
 * restyles the row on a later main-thread pass.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.select_players;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.module.members.WidgetMembership;

public class AddPlayerView extends FrameLayout implements View.OnClickListener {

    private final WidgetMembership membershipView;
    private final TextView checkIconTextView;

    /**
     * Cached on the first successful lookup and kept afterwards. It stays null until the view can
     * be resolved to a SelectPlayersFragment.
     */
    private SelectPlayersFragment selectPlayersFragment;

    public AddPlayerView(@NonNull Context context) {
        super(context);

        inflate(context, R.layout.add_player_view, this);
        setOnClickListener(this);

        membershipView = findViewById(R.id.membership_view);
        checkIconTextView = findViewById(R.id.check_icon_text_view);
    }

    public void setMembership(AppendedMembership membership) {
        membershipView.setMembership(membership);

        // Posted rather than called directly, because the fragment lookup depends on where this
        // view sits in the hierarchy. A freshly bound row may not be attached yet, and then
        // updateView would just return.
        post(this::updateView);
    }

    @Override
    public void onClick(View v) {
        updateSelectPlayersFragment();

        // If no SelectPlayersFragment can be found, the tap does nothing.
        if (selectPlayersFragment != null) {
            if (selectPlayersFragment.isMembershipSelected(membershipView.getMembership())) {
                selectPlayersFragment.removeMembership(membershipView.getMembership());
            } else {
                selectPlayersFragment.addMembership(membershipView.getMembership());
            }

            updateView();
        }
    }

    private void updateView() {
        updateSelectPlayersFragment();

        if (selectPlayersFragment == null) return;

        @ColorRes int color;
        Typeface typeface;

        // A selected row gets blue medium-weight text and an enabled check icon. An unselected row
        // gets primary-coloured default text and an empty, disabled icon.
        if (selectPlayersFragment.isMembershipSelected(membershipView.getMembership())) {
            color = R.color.txtBlue;
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            checkIconTextView.setEnabled(true);
            checkIconTextView.setText(R.string.fa_check);
        } else {
            color = R.color.txtPrimary;
            typeface = Typeface.DEFAULT;
            checkIconTextView.setEnabled(false);
            checkIconTextView.setText(null);
        }

        membershipView.setTextColor(getResources().getColor(color));
        membershipView.setTypeface(typeface);
    }

    private void updateSelectPlayersFragment() {
        if (selectPlayersFragment == null) {
            Fragment fragment = ViewHelper.getFragment(this);

            if (fragment instanceof SelectPlayersFragment) {
                selectPlayersFragment = (SelectPlayersFragment) fragment;
            }
        }
    }
}
