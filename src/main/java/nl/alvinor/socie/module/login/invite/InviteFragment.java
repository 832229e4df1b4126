/*
 * Shows the invited community and offers the next step. The user can open the community with an
 * available membership or become a member, and can also continue as a guest when guests are
 * allowed. The invite and its code come from the arguments and are passed unchanged to the
 * become-member screen.
 */
package nl.alvinor.socie.module.login.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.login.InviteResponse;
import nl.alvinor.socie.module.login.my_apps.MyAppsHelper;
import nl.alvinor.socie.widget.WidgetAvatar;

public class InviteFragment extends Fragment {

	/**
	 * Bundle key for the serialized invite, shared by every screen in this package. The code
	 * itself travels under the literal "invite_code".
	 */
	static final String INVITE_EXTRA_NAME = "invite";

	private InviteResponse invite;
	private String inviteCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated without attaching, since the container attaches the returned view.
		return inflater.inflate(R.layout.invite_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getArguments() != null) {
			inviteCode = getArguments().getString("invite_code");
			invite = (InviteResponse) getArguments().getSerializable(InviteFragment.INVITE_EXTRA_NAME);
		}

		if (invite != null && invite.community != null) {
			WidgetAvatar avatarView = view.findViewById(R.id.avatar_view);
			AvatarHelper.setCustomization(avatarView, invite.community._id, invite.customization);

			((TextView) view.findViewById(R.id.community_name_text_view)).setText(invite.community.name);

			TextView invitedTextView = view.findViewById(R.id.invited_text_view);

			// When the invite carries an available membership id, only the open button is shown,
			// and it starts the community with that membership. The join and guest buttons stay
			// hidden.
			if (invite.availableMembership_id != null) {
				invitedTextView.setText(getString(R.string.user_memberships_invite_already_member, invite.community.name));

				View openButton = view.findViewById(R.id.open_button);
				openButton.setVisibility(View.VISIBLE);
				openButton.setOnClickListener(v -> CommunityHelper.startCommunity(getContext(), invite.community._id, invite.availableMembership_id));
			} else {
				invitedTextView.setText(getString(R.string.user_memberships_received_invite, invite.community.name));

				View becomeMemberButton = view.findViewById(R.id.become_member_button);
				becomeMemberButton.setVisibility(View.VISIBLE);
				becomeMemberButton.setOnClickListener(v -> {
					Bundle args = new Bundle();
					args.putString("invite_code", inviteCode);
					args.putSerializable(InviteFragment.INVITE_EXTRA_NAME, invite);

					NavigationHelper.navigate(InviteFragment.this, R.id.become_member_fragment, args);
				});

				if (invite.community.isGuestAllowed) {
					View continueAsGuestButton = view.findViewById(R.id.continue_as_guest_button);
					continueAsGuestButton.setVisibility(View.VISIBLE);
					continueAsGuestButton.setOnClickListener(v -> {
						// Looks up this community's guest memberships. The first existing one is
						// reused, and when there are none the guest dialog is shown instead.
						List<String> guestMemberships = SocieAuthHandler.getInstance().getMembershipIds(invite.community._id, "guest");
						if (guestMemberships.isEmpty()) {
							MyAppsHelper.showGuestDialog(getContext(), invite.community._id);
						} else {
							CommunityHelper.startCommunity(getContext(), invite.community._id, guestMemberships.get(0));
						}
					});
				}
			}
		}
	}
}
