/*
 * Lets the user request a password-recovery email for an address, which may arrive pre-filled from
 * the login screen. The send button is "activated" while the field is empty; tapping it then only
 * shows a hint toast. Otherwise it sends the request and stays disabled until the request fails.
 * On success the screen navigates back and confirms with a snackbar. Each edit also writes the
 * normalized address into the previous back-stack entry under "username", which the login screen
 * observes to refill its username field.
 */
package nl.alvinor.socie.module.login.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavHost;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class ResetPasswordFragment extends Fragment {

	private NavController navController;
	private EditText emailAddressEditText;
	private Button sendEmailButton;

	public ResetPasswordFragment() {
		super(R.layout.reset_password_fragment);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getParentFragment() instanceof NavHost) {
			// Null when the fragment is not hosted directly by a NavHost, and every use checks for
			// that.
			navController = ((NavHost) getParentFragment()).getNavController();
		}

		sendEmailButton = view.findViewById(R.id.send_email_button);
		// The field is empty before any text is set, so the button starts activated, which here
		// means "nothing to send".
		sendEmailButton.setActivated(true);
		sendEmailButton.setOnClickListener(v -> {
			if (sendEmailButton.isActivated()) {
				ToastHelper.showSocieToast(getContext(), R.string.login_password_set_again_description);
			} else {
				new VolleyFeedLoader(new OnSendEmailListener(), getContext()).sendRecoverEmail(getEmailAddress());
				// Disabled so repeated taps cannot queue duplicate requests; only the failure path
				// enables it again.
				sendEmailButton.setEnabled(false);
				Util.hideKeyboard(v);
			}
		});

		emailAddressEditText = view.findViewById(R.id.email_address_edit_text);
		// Registered before the pre-fill so that setting the argument text updates the activated
		// state at once.
		emailAddressEditText.addTextChangedListener(new SendEmailButtonEnabledTextWatcher());
		if (getArguments() != null) {
			emailAddressEditText.setText(getArguments().getString("email_address"));
		}
		// Registered after the pre-fill, so only the user's own edits are sent back to the login
		// screen, not the value it just passed in.
		emailAddressEditText.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				if (navController != null) {
					NavBackStackEntry backStackEntry = navController.getPreviousBackStackEntry();
					if (backStackEntry != null) {
						backStackEntry.getSavedStateHandle().set("username", getEmailAddress());
					}
				}
			}
		});

		TextViewHelper.showKeyboard(emailAddressEditText);

		UtilAnalytics.logScreen(getContext(), "RECOVER_PASSWORD");
	}

	private String getEmailAddress() {
		// Normalizes the address before sending and echoing it; for example "  AbC  " becomes
		// "abc".
		return emailAddressEditText.getText().toString().trim().toLowerCase();
	}

	private final class OnSendEmailListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
		@Override
		public void onResponse(Void response) {
			if (navController != null) {
				navController.navigateUp();
			}
			// The response can arrive after the fragment has detached, so getString and the
			// snackbar need a context check.
			if (getContext() != null) {
				SnackbarHelper.showSocieSuccessSnackbar(getContext(), getString(R.string.login_reset_success, getEmailAddress()));
			}
		}

		@Override
		public void onRequestFailed(int statusCode, @Nullable ErrorMessage errorMessage) {
			super.onRequestFailed(statusCode, errorMessage);
			// Runs after the base failure handling, so the user can correct the address and retry.
			sendEmailButton.setEnabled(true);
		}
	}

	private class SendEmailButtonEnabledTextWatcher extends TextWatcherAdapter {
		@Override
		public void afterTextChanged(Editable s) {
			// Activated means empty, the opposite of the usual sense; clicks while activated show
			// a hint instead of sending.
			sendEmailButton.setActivated(TextUtils.isEmpty(emailAddressEditText.getText()));
		}
	}

}
