/*
 * Hosts the invite navigation graph in a cancellable dialog. The graph either starts at code entry
 * or receives a known invite code and invite as arguments. It also sets a title for the
 * become-member screen and switches the toolbar buttons on the request-submitted screen.
 */
package nl.alvinor.socie.module.login.invite;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.NavigationDialogFragment;
import nl.alvinor.socie.model.login.InviteResponse;

public class InviteDialogFragment extends NavigationDialogFragment {

	private static final String ENTER_INVITE_CODE_EXTRA_NAME = "enter_invite_code";

	private String inviteCode;
	private InviteResponse invite;

	public static InviteDialogFragment newInstance(String inviteCode, InviteResponse invite) {
		return newInstance(inviteCode, invite, false);
	}

	public static InviteDialogFragment newEnterInviteCodeInstance() {
		// The null code and invite are still put in the bundle, but the true flag selects the
		// code-entry start, so they are not passed to the graph.
		return newInstance(null, null, true);
	}

	private static InviteDialogFragment newInstance(String inviteCode, InviteResponse invite, boolean enterInviteCode) {
		Bundle args = new Bundle();
		args.putString("invite_code", inviteCode);
		args.putSerializable(InviteFragment.INVITE_EXTRA_NAME, invite);
		args.putBoolean(InviteDialogFragment.ENTER_INVITE_CODE_EXTRA_NAME, enterInviteCode);

		InviteDialogFragment fragment = new InviteDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setCancelable(true);

		if (getArguments() != null) {
			inviteCode = getArguments().getString("invite_code");
			invite = (InviteResponse) getArguments().getSerializable(InviteFragment.INVITE_EXTRA_NAME);
		}

		// When the arguments are missing, the flag counts as false and the graph receives null
		// code and invite.
		if (getArguments() != null && getArguments().getBoolean(InviteDialogFragment.ENTER_INVITE_CODE_EXTRA_NAME, false)) {
			setNavigationGraphWithStartDestination(R.navigation.invite_navigation, R.id.enter_invite_code_fragment);
		} else {
			Bundle navArgs = new Bundle();
			navArgs.putString("invite_code", inviteCode);
			navArgs.putSerializable(InviteFragment.INVITE_EXTRA_NAME, invite);

			setNavigationGraph(R.navigation.invite_navigation, navArgs);
		}

		setTitleTextMediator(destination -> {
			// Only the become-member screen gets a title string. Every other destination gets
			// null.
			if (destination.getId() == R.id.become_member_fragment) {
				return getString(R.string.common_become_member);
			} else {
				return null;
			}
		});

		setNavigationToolbarMediator((destinationID, toolbar) -> {
			// On the request-submitted screen the left button is hidden and the right one reads
			// close, because the request has already been sent. Everywhere else the right button
			// reads cancel.
			toolbar.setLeftVisibility(destinationID != R.id.request_submitted_fragment);

			if (destinationID == R.id.request_submitted_fragment) {
				toolbar.setRightText(R.string.common_close);
			} else {
				toolbar.setRightText(R.string.common_cancel);
			}
		});
	}
}
