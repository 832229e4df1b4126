/*
 * A tappable row that shows one reservation player through an inflated WidgetMembership, plus an
 * optional vertical connector line that joins a player to their guests. setMembership records the
 * member id, and a tap on the row is forwarded to the membership widget only once that id is set.
 * showConnectorView sizes and anchors the connector through its ConstraintLayout parameters.
 * setSubLabelVisible lets a caller hide the widget's sub label, for example while the row is
 * captured as an image.
 */
package nl.alvinor.socie.module.allunited.courts.reservation;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.module.members.WidgetMembership;

public class LargeReservationPlayerView extends FrameLayout implements View.OnClickListener {
    private String membershipId;

    private final WidgetMembership membershipView;
    private final View connectorView;

    public LargeReservationPlayerView(Context context) {
        super(context);

        inflate(context, R.layout.large_reservation_player_view, this);
        setOnClickListener(this);

        membershipView = findViewById(R.id.membership_view);
        membershipView.setFrescoRoundedAvatars();
        // Only the first child's background is cleared, and a widget with no children is left
        // untouched.
        if (membershipView.getChildCount() > 0) {
            membershipView.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
        }

        connectorView = findViewById(R.id.connector_view);
    }

    @Override
    public void onClick(View v) {
        // Taps are forwarded only after a membership with a non-null id has been set; passing null
        // to setMembership keeps the earlier id in place.
        if (membershipId != null) {
            membershipView.onClick(v);
        }
    }

    public void setMembership(AppendedMembership membership) {
        if (membership != null) {
            membershipId = membership._id;
        }

        membershipView.setMembership(membership);
    }

    /**
     * Always makes the connector visible. (true, true) spans the full height from parent top to
     * bottom, and (true, false) takes the upper half anchored to the top. Any call with top false
     * takes the lower half anchored to the bottom.
     */
    public void showConnectorView(boolean top, boolean bottom) {
        connectorView.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams layoutParams = connectorView.getLayoutParams();
        // If the connector is not inside a ConstraintLayout, it stays visible with its inflated
        // geometry.
        if (!(layoutParams instanceof ConstraintLayout.LayoutParams)) {
            return;
        }

        ConstraintLayout.LayoutParams connectorViewLayoutParams = (ConstraintLayout.LayoutParams) layoutParams;
        if (top && bottom) { // Connect both - full view
            connectorViewLayoutParams.matchConstraintPercentHeight = 1f;
            connectorViewLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            connectorViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        } else if (top) { // Connect top
            connectorViewLayoutParams.matchConstraintPercentHeight = 0.5f;
            connectorViewLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            connectorViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        } else {
            connectorViewLayoutParams.matchConstraintPercentHeight = 0.5f;
            connectorViewLayoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
            connectorViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        }
    }

    /**
     * Showing re-binds the widget's current membership instead of toggling a view; hiding only
     * sets the sub label view to GONE.
     */
    public void setSubLabelVisible(boolean subLabelVisible) {
        if (subLabelVisible) {
            membershipView.setMembership(membershipView.getMembership());
        } else {
            findViewById(R.id.sub_label_text).setVisibility(GONE);
        }
    }
}
