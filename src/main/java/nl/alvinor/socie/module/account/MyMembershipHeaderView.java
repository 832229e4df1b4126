/*
 * A header card that shows the community colour icon and name, the member's name and avatar, and
 * an admin label. Both setters store their value and then redraw every field from it and from
 * DataController's current community. setMembership must come first with a non-null value, because
 * updateView reads the membership's letters and id.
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
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.widget.WidgetAvatar;

public class MyMembershipHeaderView extends FrameLayout {
    private AppendedMembership membership;
    private boolean isGuestUser;

    public MyMembershipHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflates with this view as parent, so the layout's views become children that
        // findViewById can reach.
        inflate(context, R.layout.my_membership_header_view, this);
    }

    public void setMembership(AppendedMembership membership) {
        this.membership = membership;
        updateView();
    }

    public void setGuestUser(boolean guestUser) {
        isGuestUser = guestUser;
        updateView();
    }

    private void updateView() {
        updateAvatarView();

        ((TextView) findViewById(R.id.community_color_icon)).setTextColor(
                ColorHelper.getPrimaryColor(getContext())
        );
        ((TextView) findViewById(R.id.community_name_text_view)).setText(
                DataController.getInstance().getCommunity().getName()
        );
        // Guests see the generic guest role label instead of their own name.
        String fullName = isGuestUser
                ? getContext().getString(R.string.common_role_guest)
                : MembershipHelper.getFullName(getContext(), membership);
        ((TextView) findViewById(R.id.membership_name_text_view)).setText(fullName);

        TextView isAdminTextView = findViewById(R.id.role_admin_text_view);
        String communityId = DataController.getInstance().getCommunity().get_id();
        // The admin check is made for this community and this membership id together, not for the
        // user in general.
        if (SocieAuthHandler.getInstance().hasRole(communityId, membership._id, "admin")) {
            isAdminTextView.setVisibility(VISIBLE);
        } else {
            isAdminTextView.setVisibility(GONE);
        }
    }

    private void updateAvatarView() {
        WidgetAvatar avatarView = findViewById(R.id.avatar_widget);
        // The rounded avatar shows the initials as a placeholder while the URL image is loaded.
        avatarView.setBorderRadiusRounded();
        avatarView.setPlaceholderTextSize(getResources().getDimension(R.dimen.text_size_headline));
        avatarView.setPlaceholderText(membership.avatarLetters);
        avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), membership));
    }
}
