/*
 * Shows the login flow as a full-screen bottom-sheet dialog that hosts a nested navigation graph.
 * The invite code and first-start community id travel from the fragment arguments into the graph's
 * start arguments, so the inner screens can read them. A destination listener switches the shared
 * toolbar between the login title and the reset-password title with a back chevron. The toolbar's
 * left button and the dialog's back press both step back inside the nested graph before the sheet
 * itself closes.
 */
package nl.alvinor.socie.module.login.login;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavHost;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.widget.BottomSheetToolbar;

public class LogInFragment extends AbstractBottomSheetFullScreen {

	private BottomSheetToolbar toolbar;
	@Nullable private NavController navController;

	/**
	 * Either value may be null; it is stored as-is and later forwarded unchanged into the
	 * navigation graph.
	 */
	public static LogInFragment newInstance(@Nullable String inviteCode, @Nullable String firstStartCommunityId) {
		Bundle args = new Bundle();
		args.putString("invite_code", inviteCode);
		args.putString("first_start_community_id", firstStartCommunityId);
		LogInFragment fragment = new LogInFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The superclass result is not returned; the inflated login layout is the view the sheet
		// shows.
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.log_in_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Both stay null when the fragment was created without arguments, and the graph then
		// receives null values.
		String inviteCode = null;
		String firstStartCommunityId = null;
		if (getArguments() != null) {
			inviteCode = getArguments().getString("invite_code");
			firstStartCommunityId = getArguments().getString("first_start_community_id");
		}

		toolbar = view.findViewById(R.id.toolbar);
		// The left text is set to an icon glyph only on the reset-password screen, so the icon
		// font is applied up front.
		toolbar.setLeftTypeface(ResourcesCompat.getFont(view.getContext(), R.font.fontawesome_solid));
		toolbar.setRightVisibility(false);
		toolbar.setLeftOnClickListener(v -> {
			if (navController != null) {
				navController.navigateUp();
			}
		});
		// The close button skips the navigation back stack and closes the whole sheet at once.
		view.findViewById(R.id.close_button).setOnClickListener(v -> dismissAllowingStateLoss());

		FragmentManager childFragmentManager = getChildFragmentManager();
		// navController stays null if no NavHost is found, and every later use checks for that.
		NavHost navHost = (NavHost) childFragmentManager.findFragmentById(R.id.fragment_container_view);
		if (navHost != null) {
			Bundle navGraphArguments = new Bundle();
			navGraphArguments.putString("invite_code", inviteCode);
			navGraphArguments.putString("first_start_community_id", firstStartCommunityId);

			navController = navHost.getNavController();
			navController.setGraph(R.navigation.log_in_navigation, navGraphArguments);
			// Added after setGraph, when a start destination already exists, so Navigation calls
			// it at once and the toolbar gets its first title right away. The back chevron is only
			// enabled on the reset-password screen.
			navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
				if (destination.getId() == R.id.reset_password_fragment) {
					toolbar.setTitleText(R.string.login_reset_password);
					toolbar.setLeftEnabled(true);
					toolbar.setLeftText(R.string.fa_chevron_left);
				} else {
					toolbar.setTitleText(R.string.common_log_in);
					toolbar.setLeftEnabled(false);
					toolbar.setLeftText(null);
				}
			});
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.Redesign2020_BottomSheetDialogTheme) {
			@Override
			public void onBackPressed() {
				// navigateUp returns false at the graph's start destination, so back first pops
				// nested screens and only then cancels the sheet. Without a nav controller, the
				// back press does nothing.
				if (navController != null && !navController.navigateUp()) {
					LogInFragment.this.cancel();
				}
			}
		};

		initDialog(dialog);

		return dialog;
	}

}
