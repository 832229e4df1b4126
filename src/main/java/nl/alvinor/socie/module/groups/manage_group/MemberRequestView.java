/*
 * Shows one pending join request as a row with an avatar, a name, and accept and cancel buttons.
 * Accept sends postGroupMembership and cancel sends deleteGroupRequest, both for the group id
 * given to the constructor. On success, the row asks its hosting MemberRequestsFragment to remove
 * this membership. Tapping elsewhere on the row opens the profile.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.widget.WidgetAvatar;

public class MemberRequestView extends FrameLayout implements View.OnClickListener {
    /**
     * Set by setMembership; the button handlers read it when clicked, so it must be bound before a
     * button is pressed.
     */
    private AppendedMembership membership;

    public MemberRequestView(@NonNull Context context) {
        // Chains with a null group id.
        this(context, null);
    }

    public MemberRequestView(@NonNull Context context, String groupId) {
        super(context);

        inflate(context, R.layout.member_request_view, this);
        // The row tap opens the profile; the accept and cancel buttons below each send their own
        // request and report to OnResponseListener.
        setOnClickListener(this);

        (findViewById(R.id.accept_button)).setOnClickListener(v -> new VolleyFeedLoader(new OnResponseListener(), getContext()).postGroupMembership(groupId, membership._id));
        (findViewById(R.id.cancel_button)).setOnClickListener(v -> new VolleyFeedLoader(new OnResponseListener(), getContext()).deleteGroupRequest(groupId, membership._id));
    }

    /**
     * Called on every bind, so a recycled row swaps its avatar, initials and name to the new
     * membership.
     */
    public void setMembership(AppendedMembership membership) {
        this.membership = membership;

        WidgetAvatar avatar = findViewById(R.id.avatar_view);
        avatar.setBorderRadiusRounded();
        avatar.setPlaceholderText(MembershipHelper.getAvatarLetters(membership));
        avatar.setImageURI(MembershipHelper.getAvatarUrl(getContext(), membership));

        TextView name = findViewById(R.id.name_text_view);
        name.setText(MembershipHelper.getFullName(getContext(), membership));
    }

    @Override
    public void onClick(View v) {
        MembershipHelper.openMembership(getContext(), membership);
    }

    private class OnResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void jsonObject) {
            // Removal happens only inside a MemberRequestsFragment, and only after the server has
            // answered successfully.
            Fragment fragment = ViewHelper.getFragment(MemberRequestView.this);
            if (fragment instanceof MemberRequestsFragment) {
                ((MemberRequestsFragment) fragment).removeMembership(membership._id);
            }
        }
    }
}
