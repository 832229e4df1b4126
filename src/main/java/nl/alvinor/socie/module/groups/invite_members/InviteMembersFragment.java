/*
 * Hosts the invite-members flow in a full-screen bottom sheet dialog with its own navigation
 * graph. The static show methods open it only when the user has access to the MEMBERS module;
 * otherwise they start VerificationRequiredActivity from the parent fragment for a result with
 * request code 1346. The group passed to show travels as the "group" argument into the graph's
 * start arguments in onViewCreated. Back presses walk up the inner graph and cancel the sheet at
 * its root. Cancel reports changes when the current inner screen holds selected members.
 */
package nl.alvinor.socie.module.groups.invite_members;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavHost;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.module.login.verification.VerificationRequiredActivity;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;

public class InviteMembersFragment extends AbstractBottomSheetFullScreen {
	private NavController navController;

	private static InviteMembersFragment newInstance(Serializable group) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("group", group);

		InviteMembersFragment fragment = new InviteMembersFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Resolves the fragment that owns the given view and shows the sheet from it, so the view must
	 * belong to a fragment.
	 */
	public static void show(View parentView, Serializable group) {
		show(FragmentManager.findFragment(parentView), group);
	}

	public static void show(Fragment parentFragment, Serializable group) {
		Module membersModule = DataController.getInstance().getModuleByType("MEMBERS");
		if (ModuleHelper.hasAccessToModule(membersModule)) {
			InviteMembersFragment fragment = newInstance(group);
			fragment.show(parentFragment.getChildFragmentManager(), "INVITE_MEMBERS");
		} else {
			Intent intent = new Intent(parentFragment.getContext(), VerificationRequiredActivity.class);
			parentFragment.startActivityForResult(intent, 1346);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The base class view is discarded; the inflated invite layout, which holds the nav host
		// container, is used instead.
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.invite_members_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		NavHost navHostFragment = (NavHost) getChildFragmentManager().findFragmentById(R.id.fragment_container_view);

		if (navHostFragment != null) {
			if (getArguments() != null) {
				Serializable group = getArguments().getSerializable("group");
				Bundle bundle = new Bundle();
				bundle.putSerializable("group", group);
				// navController is set only when both the nav host and the arguments exist; until
				// then back presses in the dialog do nothing.
				navController = navHostFragment.getNavController();
				navController.setGraph(R.navigation.invite_members_navigation, bundle);
			}
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.Redesign2020_BottomSheetDialogTheme) {
			@Override
			public void onBackPressed() {
				// navigateUp returns false at the graph's start destination, so only there does a
				// back press cancel the whole sheet.
				if (navController != null && !navController.navigateUp()) {
					InviteMembersFragment.this.cancel();
				}
			}
		};
		initDialog(dialog);
		return dialog;
	}

	@Override
	public void cancel() {
		// Report changes when members were selected in the sub fragment
		Fragment navHostFragment = getChildFragmentManager().getPrimaryNavigationFragment();
		if (navHostFragment != null) {
			Fragment fragment = navHostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
			// Checks the inner screen currently shown in the nested nav host; madeChanges runs
			// before super.cancel so the change is flagged before the sheet closes.
			if (fragment instanceof InviteMembersSubFragment && ((InviteMembersSubFragment) fragment).hasSelectedMemberships()) {
				madeChanges();
			}
		}

		super.cancel();
	}
}
