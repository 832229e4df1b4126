/*
 * Shows who is signed in and in which community: an avatar, a "signed in as" line and the
 * community name. The layout is inflated into this FrameLayout and filled once in the constructor
 * from DataController's community and own membership. Nothing here refreshes it later.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.widget.WidgetAvatar;

public class SignedInAsView extends FrameLayout {

    /**
     * Delegates with null attributes so both constructors inflate and fill the view the same way.
     */
    public SignedInAsView(@NonNull Context context) {
        this(context, null);
    }

    public SignedInAsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.signed_in_as_view, this);

        updateView();
    }

    private void updateView() {
        Community community = DataController.getInstance().getCommunity();
        Membership meMembership = DataController.getInstance().getMeMembership();

        WidgetAvatar avatarView = findViewById(R.id.avatar_view);
        TextView signedInAsTextView = findViewById(R.id.signed_in_as_text_view);
        TextView communityNameTextView = findViewById(R.id.community_name_text_view);

        String name;
        // Guest mode, a missing membership or a missing appendedMembership all fall back to the
        // guest label, and the avatar is left as the layout inflated it.
        if (SocieAuthHandler.isMeMembershipGuest() || meMembership == null || meMembership.appendedMembership == null) {
            name = getContext().getString(R.string.common_role_guest);
        } else {
            name = MembershipHelper.getFullName(getContext(), meMembership.appendedMembership);
            AvatarHelper.setMembership(avatarView, meMembership.appendedMembership);
        }
        signedInAsTextView.setText(getContext().getString(R.string.signed_in_as, name));

        // With no community, the name view keeps whatever text the layout gives it.
        if (community != null) {
            communityNameTextView.setText(community.getName());
        }
    }
}
