/*
 * Shows a tappable add-guest row. A tap finds the hosting fragment and, when it is a
 * SelectPlayersFragment, asks it to add a guest.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.select_players;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.alvinor.socie.R;

public class AddGuestView extends FrameLayout implements View.OnClickListener {

    public AddGuestView(Context context) {
        this(context, null);
    }

    public AddGuestView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.add_guest_view, this);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // FragmentManager.findFragment throws IllegalStateException when this view is not inside a
        // fragment's view hierarchy. A fragment of any other type is ignored.
        Fragment fragment = FragmentManager.findFragment(this);

        if (fragment instanceof SelectPlayersFragment) {
            SelectPlayersFragment selectPlayersFragment = (SelectPlayersFragment) fragment;
            selectPlayersFragment.addGuest();
        }
    }
}
