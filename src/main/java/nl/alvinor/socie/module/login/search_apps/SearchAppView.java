/*
 * Renders one community search result and decides what a tap does. A tap opens the community when
 * the user already has a membership, shows a private notice when guests are not allowed, or offers
 * guest access otherwise. setCommunity stores the result that onClick later reads.
 */
package nl.alvinor.socie.module.login.search_apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.CommunitySearch;
import nl.alvinor.socie.module.login.my_apps.MyAppsHelper;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.WidgetAvatar;

public class SearchAppView extends FrameLayout implements View.OnClickListener {

    private CommunitySearch community;

    private final WidgetAvatar avatarView;
    private final TextView nameTextView;
    private final TextView guestTextView;

    public SearchAppView(Context context) {
        this(context, null);
    }

    public SearchAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.search_app_view, this);

        // The whole row is clickable, with this view as its own listener.
        setOnClickListener(this);

        avatarView = findViewById(R.id.avatar_view);
        nameTextView = findViewById(R.id.name_text_view);
        guestTextView = findViewById(R.id.guest_text_view);
    }

    @Override
    public void onClick(View view) {
        // Before a community is bound a tap does nothing; otherwise the keyboard is hidden first.
        if (community != null) {
            Util.hideKeyboard(this);

            // Membership is checked before the guest flag, so a member enters even an invite-only
            // community.
            if (!SocieAuthHandler.getInstance().getCommunityMembershipIds(community.get_id()).isEmpty()) {
                // The user is in this community. Retrieve the membershipId and take them to this community.
                String membershipId = SocieAuthHandler.getInstance().getCommunityMembershipIds(community.get_id()).get(0);
                // When several membership ids exist for the community, the first in the list is
                // used.
                CommunityHelper.startCommunity(getContext(), community.get_id(), membershipId);
            }
            else if (!community.isGuestAllowed()) {
                // Invite-only community, the user can't join!
                ToastHelper.showSocieToast(getContext(), R.string.search_community_private);
            }
            else {
                // Show a guest dialog!
                MyAppsHelper.showGuestDialog(getContext(), community.get_id());
            }
        }
    }

    public void setCommunity(CommunitySearch community) {
        this.community = community;
        // A null result is stored, so later taps do nothing, but the row keeps its previous avatar
        // and texts.
        if (community == null) {
            return;
        }

        AvatarHelper.setCommunity(avatarView, community);
        nameTextView.setText(community.getName());

        // The label matches the tap outcome for non-members: guest-allowed communities read as
        // guest access, all others as private.
        final int guestStringId = community.isGuestAllowed()
                ? R.string.search_community_guest
                : R.string.search_community_private;
        guestTextView.setText(guestStringId);
    }
}
