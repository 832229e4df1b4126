/*
 * Shows one group in the discover list, with a join button. Tapping the row opens the group.
 * Tapping join hides the button, shows a loading animation and logs an analytics event. It then
 * posts either a membership for the current user, when the group allows direct joining, or an
 * access request. The two inner listeners hide the animation when the request ends and show a
 * confirmation toast on success. The adapter calls setGroup on every bind, so a recycled view acts
 * on the group it was last bound to.
 */
package nl.alvinor.socie.module.groups.discover_groups;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.module.groups.GroupView;
import nl.alvinor.socie.util.UtilAnalytics;

public class DiscoverGroupView extends FrameLayout implements View.OnClickListener {

    /**
     * Null until setGroup is called; join taps are ignored while it is null.
     */
    private AppendedGroup group;

    private final View loadingAnimationView;
    private final Button joinButton;

    public DiscoverGroupView(Context context) {
        super(context);

        inflate(context, R.layout.discover_group_view, this);

        setOnClickListener(this);

        loadingAnimationView = findViewById(R.id.loading_animation_view);

        joinButton = findViewById(R.id.join_button);
        joinButton.setOnClickListener(v -> {
            final Membership meMembership = DataController.getInstance().getMeMembership();

            // Either request needs both the group id and the user's membership id, so without them
            // nothing changes on screen.
            if (group != null && meMembership != null) {
                // No shown path restores the button after the request ends; only
                // setJoinVisibility(true) makes it visible again.
                joinButton.setVisibility(GONE);
                loadingAnimationView.setVisibility(VISIBLE);

                // Open groups can be joined directly, others require an access request
                if (group.canJoin) {
                    new VolleyFeedLoader(new OnGroupMembershipAddedListener(), getContext()).
                            postGroupMembership(group._id, meMembership.get_id());
                    UtilAnalytics.logEvent(getContext(), "Group Joined", "group_id", group._id);
                } else {
                    new VolleyFeedLoader(new OnRequestedAccessListener(), getContext()).
                            postRequestAccess(group._id, meMembership.get_id());
                    UtilAnalytics.logEvent(getContext(), "GROUP_REQUESTED_ACCESS");
                }
            }
        });
    }

    public void setGroup(AppendedGroup group) {
        this.group = group;
        final GroupView groupView = findViewById(R.id.group_view);
        groupView.setGroup(group);
    }

    public void setJoinVisibility(boolean visible) {
        if (visible) {
            joinButton.setVisibility(VISIBLE);
        } else {
            joinButton.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the current group, which is still null if setGroup has not been called yet.
        GroupHelper.openGroup(getContext(), group);
    }

    private class OnGroupMembershipAddedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(Void response) {
            loadingAnimationView.setVisibility(GONE);

            ToastHelper.showSocieToast(getContext(), R.string.common_joined_group, R.string.fa_check);
        }

        @Override
        public void onRequestFailed(int responseCode, ErrorMessage errorMessage) {
            // Keeps the base failure handling, then stops the animation so it does not keep
            // running after a failed join.
            super.onRequestFailed(responseCode, errorMessage);

            loadingAnimationView.setVisibility(GONE);
        }
    }

    private class OnRequestedAccessListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(Void response) {
            loadingAnimationView.setVisibility(GONE);

            ToastHelper.showSocieToast(getContext(), R.string.groups_request_submitted, R.string.fa_check);
        }

        @Override
        public void onRequestFailed(int responseCode, ErrorMessage errorMessage) {
            // Same as the join listener: base handling first, then the animation is stopped.
            super.onRequestFailed(responseCode, errorMessage);

            loadingAnimationView.setVisibility(GONE);
        }
    }
}
