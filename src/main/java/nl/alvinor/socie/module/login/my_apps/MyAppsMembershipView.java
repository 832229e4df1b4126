/*
 * A list row for one membership of a community: it shows an avatar and a name, opens the community
 * as that membership on click, and offers removal on long press. setMembership supplies the data
 * that both actions read later, and after a removal the row asks its hosting MyAppsFragment to
 * reload the list.
 */
package nl.alvinor.socie.module.login.my_apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.MembershipsViewHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.widget.WidgetAvatar;

public class MyAppsMembershipView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    private final WidgetAvatar avatarView;
    private final TextView nameTextView;

    private UserMemberships.MembershipsAvailableMembership membership;
    private String communityId;

    public MyAppsMembershipView(Context context) {
        this(context, null);
    }

    public MyAppsMembershipView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates the row layout into this FrameLayout itself; tapping the row and tapping its
        // log-in button both go through onClick.
        inflate(context, R.layout.my_apps_membership_view, this);
        setOnClickListener(this);
        setOnLongClickListener(this);

        avatarView = findViewById(R.id.avatar_view);
        nameTextView = findViewById(R.id.name_text_view);

        View logInButton = findViewById(R.id.log_in_button);
        logInButton.setOnClickListener(this);
    }

    /**
     * Both fields are stored before the null check, so a null membership disables the click and
     * long-press actions but leaves the avatar and name from any earlier binding on screen.
     */
    public void setMembership(String communityId, UserMemberships.MembershipsAvailableMembership membership) {
        this.communityId = communityId;
        this.membership = membership;

        if (membership == null) {
            return;
        }

        AvatarHelper.setMembership(avatarView, membership.appendedMembership);

        // A guest membership shows the generic guest label instead of a full name.
        String name = membership.isGuest ? getResources().getString(R.string.common_role_guest) : MembershipHelper.getFullName(getContext(), membership.appendedMembership);
        nameTextView.setText(name);
    }

    @Override
    public void onClick(View v) {
        startCommunity();
    }

    private void startCommunity() {
        // The community opens only when the community id, the membership and its appended
        // membership are all present; otherwise the click does nothing.
        if (communityId != null && membership != null && membership.appendedMembership != null) {
            CommunityHelper.startCommunity(getContext(), communityId, membership.appendedMembership._id);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        showRemoveMembershipDialog();
        // Returns true so the long press is consumed and does not also count as a click.
        return true;
    }

    private void showRemoveMembershipDialog() {
        // Stays null when there is no appended membership, and the dialog is still shown with the
        // null id.
        String membershipId = null;

        if (membership != null && membership.appendedMembership != null) {
            membershipId = membership.appendedMembership._id;
        }

        MembershipsViewHelper.showRemoveMembershipDialog(getContext(), communityId, membershipId, () -> {
            Fragment fragment = ViewHelper.getFragment(this);
            // The reload runs only when the row sits inside a MyAppsFragment; in any other host
            // the callback does nothing.
            if (fragment instanceof MyAppsFragment) {
                ((MyAppsFragment) fragment).loadMyApps();
            }
        });
    }
}
