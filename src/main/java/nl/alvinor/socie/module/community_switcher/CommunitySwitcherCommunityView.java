/*
 * A selectable row in the community switcher that shows one of the user's memberships, with its
 * avatar, its community name and a check mark enabled only for the active community. setCommunity
 * fills the row and keeps the membership. A tap then opens that community, using the first of its
 * memberships.
 */
package nl.alvinor.socie.module.community_switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.widget.WidgetAvatar;

public class CommunitySwitcherCommunityView extends FrameLayout implements View.OnClickListener {

    private final WidgetAvatar communityAvatarView;
    private final TextView communityNameTextView;
    /**
     * The check indicator's enabled state, not its visibility, marks whether this row is the
     * community currently loaded in DataController.
     */
    private final View checkTextView;

    /**
     * Set by setCommunity and read by onClick, so taps before setCommunity, or after it was given
     * null, do nothing.
     */
    private UserMemberships userMembership;

    public CommunitySwitcherCommunityView(@NonNull Context context) {
        this(context, null);
    }

    public CommunitySwitcherCommunityView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.community_switcher_community_view, this);
        setOnClickListener(this);

        communityAvatarView = findViewById(R.id.community_avatar_view);
        communityNameTextView = findViewById(R.id.community_name_text_view);
        checkTextView = findViewById(R.id.check_text_view);
    }

    @Override
    public void onClick(View v) {
        if (userMembership == null) {
            return;
        }

        // A membership without a community or with an empty membership list has nothing to open,
        // so the tap is ignored.
        if (userMembership.community == null || userMembership.memberships == null || userMembership.memberships.isEmpty()) {
            return;
        }

        // Only the first entry of the membership list is used to open the community; any further
        // entries are ignored here.
        UserMemberships.MembershipsAvailableMembership membershipsAvailableMembership = userMembership.memberships.get(0);
        if (membershipsAvailableMembership == null || membershipsAvailableMembership.appendedMembership == null) {
            return;
        }

        CommunityHelper.startCommunity(getContext(), userMembership.community._id, membershipsAvailableMembership.appendedMembership._id);
    }

    public void setCommunity(UserMemberships userMembership) {
        this.userMembership = userMembership;
        if (userMembership == null) {
            return;
        }

        // Read on each call, so a row reflects the community that is active when it is filled, not
        // when it is tapped.
        Community currentCommunity = DataController.getInstance().getCommunity();

        AvatarHelper.setUserMembership(communityAvatarView, userMembership);

        if (userMembership.community != null) {
            communityNameTextView.setText(userMembership.community.name);
            // Ids are compared ignoring case. With no current community the check stays disabled.
            checkTextView.setEnabled(currentCommunity != null && StringHelper.equalsIgnoreCase(userMembership.community._id, currentCommunity.get_id()));
        }
    }
}
