/*
 * Collects a first name, optional middle part and last name for an invite code received as
 * arguments, then posts them to join the invited community. After a successful post the user
 * either enters the community at once or moves to the request-submitted screen, depending on the
 * invite's become-member mode. A failed post goes through the same response handler with a null
 * result.
 */
package nl.alvinor.socie.module.login.invite;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.login.CommunityInviteBecomeMember;
import nl.alvinor.socie.model.login.InviteInput;
import nl.alvinor.socie.model.login.InviteResponse;
import nl.alvinor.socie.util.UtilAnalytics;

public class BecomeMemberFragment extends Fragment {

	/**
	 * Read from the arguments. When it is null, the header views are left unset and nothing is
	 * navigated to after the post.
	 */
	private InviteResponse invite;
	private String inviteCode;
	private EditText firstNameEditText;
	private EditText lastNameEditText;
	private View loadingAnimationView;

	public BecomeMemberFragment() {
		super(R.layout.become_member_fragment);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getArguments() != null) {
			inviteCode = getArguments().getString("invite_code");
			invite = (InviteResponse) getArguments().getSerializable(InviteFragment.INVITE_EXTRA_NAME);
		}

		if (invite != null && invite.community != null) {
			AvatarHelper.setCustomization(view.findViewById(R.id.community_avatar_view), invite.community._id, invite.customization);

			((TextView) view.findViewById(R.id.community_name_text_view)).setText(invite.community.name);
			((TextView) view.findViewById(R.id.become_member_description_text_view)).setText(getString(R.string.user_memberships_invite_form_description, getString(R.string.common_become_member), invite.community.name));
		}

		firstNameEditText = view.findViewById(R.id.first_name_edit_text);
		EditText middleNameEditText = view.findViewById(R.id.prefix_edit_text);
		lastNameEditText = view.findViewById(R.id.last_name_edit_text);

		// Errors are refreshed on every tap before the guard, so a field that was fixed loses its
		// error mark even while the other field still blocks the post.
		view.findViewById(R.id.become_member_button).setOnClickListener(v -> {
			updateNameErrors();
			// The middle name is never checked and may be empty. A missing invite code blocks the
			// post without showing any error.
			if (inviteCode == null || StringHelper.isBlank(firstNameEditText.getText()) || StringHelper.isBlank(lastNameEditText.getText())) {
				return;
			}

			InviteInput inviteInput = new InviteInput();
			inviteInput.firstName = firstNameEditText.getText().toString();
			inviteInput.middleName = middleNameEditText.getText().toString();
			inviteInput.lastName = lastNameEditText.getText().toString();

			new VolleyFeedLoader(new PostMeInviteListener(), getContext()).postMeInvite(inviteCode, inviteInput);
			// The loading view is assigned only below this listener. That works because the click
			// can only run after onViewCreated has returned. The listener hides the view again.
			loadingAnimationView.setVisibility(View.VISIBLE);
		});

		loadingAnimationView = view.findViewById(R.id.loading_animation_view);

		UtilAnalytics.logScreen(getContext(), "COMMUNITY_INVITE_MEMBERSHIP_NAME");
	}

	private void updateNameErrors() {
		updateNameError(firstNameEditText);
		updateNameError(lastNameEditText);
	}

	/**
	 * A blank field gets the required-field error and takes focus. When both fields are blank, the
	 * last name is checked second and so ends up focused.
	 */
	private void updateNameError(EditText editText) {
		if (StringHelper.isBlank(editText.getText())) {
			editText.setError(getString(R.string.members_required_field));
			editText.requestFocus();
		} else {
			editText.setError(null);
		}
	}

	private class PostMeInviteListener extends VolleyFeedLoader.SocieVolleyFeedListener<ObjectId> {

		@Override
		public void onResponse(ObjectId response) {
			if (getContext() == null) {
				return;
			}

			if (invite != null && invite.community != null && response != null) {
				// INSTANT mode opens the community using the returned id as the membership id.
				// Every other mode leads to the request-submitted screen.
				if (invite.becomeMember == CommunityInviteBecomeMember.INSTANT) {
					CommunityHelper.startCommunity(getContext(), invite.community._id, response._id);
				} else {
					NavigationHelper.navigate(BecomeMemberFragment.this, R.id.request_submitted_fragment);
				}
			}
			loadingAnimationView.setVisibility(View.GONE);

			UtilAnalytics.logEvent(getContext(), getString(R.string.statistics_action_community_member_joined));
		}

		@Override
		public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
			super.onRequestFailed(statusCode, errorMessage);
			// Passing null reuses the response path: the null check there skips navigation, and
			// the loading view is still hidden.
			onResponse(null);
		}
	}
}
