/*
 * Handles the username/password login screen inside the login navigation graph. The username is
 * pre-filled from secure preferences. The login button stays "activated" (meaning not ready) while
 * either field is empty. A valid tap saves the username and sends the credentials, then shows a
 * loading view. A verified account is logged in with the invite code and community id from the
 * arguments. An unverified account is stored and shown the check-your-email view. A 426 failure
 * opens the policy-changes screen for a result; accepting it retries the login with the returned
 * "type" extra, and any other result logs off. The username field also follows values the
 * reset-password screen writes into this entry's saved state.
 */
package nl.alvinor.socie.module.login.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavHost;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act_user.ActPolicyChanges;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.login.LoginInput;
import nl.alvinor.socie.module.login.create_account.CheckYourEmailView;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class WelcomeBackFragment extends Fragment {

	/**
	 * A 426 from the login request is routed to the policy screen instead of the normal failure
	 * handling.
	 */
	private static final int NEW_POLICY_STATUS_CODE = 426;

	/**
	 * Must match the literal key ResetPasswordFragment writes into the previous back-stack entry.
	 */
	static final String USERNAME_KEY = "username";

	private EditText usernameEditText;
	private EditText passwordEditText;
	private Button logInButton;
	private View loadingAnimationView;
	private CheckYourEmailView checkYourEmailView;
	private View accountCreatedView;
	private String inviteCode;
	private String firstStartCommunityId;

	public WelcomeBackFragment() {
		super(R.layout.welcome_back_fragment);
	}

	@Override
	public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getArguments() != null) {
			inviteCode = getArguments().getString("invite_code");
			firstStartCommunityId = getArguments().getString("first_start_community_id");
		}

		NavController navController = null;
		if (getParentFragment() instanceof NavHost) {
			navController = ((NavHost) getParentFragment()).getNavController();
		}

		TextView welcomeBackTextView = view.findViewById(R.id.welcome_back_text_view);
		welcomeBackTextView.setText(getString(R.string.start_welcome_back, getString(R.string.app_name)));

		TextWatcher loginButtonActivatedWatcher = new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				// Reads both fields directly, so one watcher instance serves both edit texts.
				logInButton.setActivated(TextUtils.isEmpty(usernameEditText.getText()) || TextUtils.isEmpty(passwordEditText.getText()));
			}
		};

		usernameEditText = view.findViewById(R.id.username_edit_text);
		SecurePreferences securePreferences = new SecurePreferences(view.getContext());
		// Set before the watcher is attached; logInButton is still unassigned here, and the
		// watcher would otherwise dereference it.
		usernameEditText.setText(securePreferences.getString("AUTH_USERNAME"));
		usernameEditText.addTextChangedListener(loginButtonActivatedWatcher);

		passwordEditText = view.findViewById(R.id.password_edit_text);
		passwordEditText.addTextChangedListener(loginButtonActivatedWatcher);

		// Align the height of the edit texts
		passwordEditText.post(() -> passwordEditText.getLayoutParams().height = usernameEditText.getHeight());

		// The local navController is reassigned above, so the lambda needs an effectively final
		// copy.
		final NavController finalNavController = navController;
		view.findViewById(R.id.forgot_password_button).setOnClickListener(v -> {
			if (finalNavController != null) {
				Bundle arguments = new Bundle();
				// The raw, unnormalized username is passed; the reset screen uses it only to
				// pre-fill its field.
				arguments.putString("email_address", usernameEditText.getText().toString());
				finalNavController.navigate(R.id.reset_password_fragment, arguments, NavigationHelper.getAnimationNavOptions());
			}
		});

		logInButton = view.findViewById(R.id.log_in_button);
		// The password field always starts empty, so the initial state is "not ready" whatever the
		// username holds.
		logInButton.setActivated(true);

		logInButton.setOnClickListener(v -> {
			if (logInButton.isActivated()) {
				ToastHelper.showSocieToast(getContext(), R.string.login_subtitle);
			} else {
				login(null);
				// Disabled until a failure callback re-enables it; on success it stays disabled.
				logInButton.setEnabled(false);
				Util.hideKeyboard(v);
			}
		});

		loadingAnimationView = view.findViewById(R.id.loading_animation_view);
		checkYourEmailView = view.findViewById(R.id.check_your_email_view);
		accountCreatedView = view.findViewById(R.id.account_created_view);

		Util.loadInstallReferrerEmailAddress(usernameEditText);
		TextViewHelper.showKeyboard(usernameEditText);

		if (navController != null) {
			NavBackStackEntry currentBackStackEntry = navController.getCurrentBackStackEntry();
			if (currentBackStackEntry != null) {
				SavedStateHandle savedStateHandle = currentBackStackEntry.getSavedStateHandle();
				// Tied to the view lifecycle so updates stop with the view. The setText also runs
				// the activated watcher, now that logInButton exists.
				savedStateHandle.<String>getLiveData(USERNAME_KEY).observe(getViewLifecycleOwner(), usernameEditText::setText);
			}
		}

		UtilAnalytics.logScreen(getContext(), "Login");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The check runs only while the unverified-account view is showing; the view has been
		// created by the time onResume runs.
		if (checkYourEmailView.getVisibility() == View.VISIBLE) {
			checkYourEmailView.checkIfValidatedNow();
		}
	}

	/**
	 * facebookEmail is null for a button login and holds the policy screen's "type" extra on a
	 * retry.
	 */
	private void login(final String facebookEmail) {
		if (getContext() == null) {
			// A detached fragment has no context for preferences or the request, so nothing is
			// sent.
			return;
		}

		String username = usernameEditText.getText().toString();

		// persist last login
		new SecurePreferences(getContext()).put("AUTH_USERNAME", username);

		LoginInput loginInput = new LoginInput(username, passwordEditText.getText().toString().toCharArray(), Util.getAppType(getContext()));
		new VolleyFeedLoader(new OnLoginListener(), getContext()).login(loginInput, facebookEmail);

		loadingAnimationView.setVisibility(View.VISIBLE);
	}

	private class OnLoginListener extends VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse> {

		@Override
		public void onResponse(AuthResponse auth) {
			if (auth.isEmailVerified) {
				AuthHelper.logIn(getContext(), auth, inviteCode, firstStartCommunityId);
			} else {
				// The auth is stored without a full login; the user stays here until the email is
				// verified.
				AuthHelper.setAuth(getContext(), auth);

				checkYourEmailView.setEmail(usernameEditText.getText().toString());
				checkYourEmailView.setAccountCreatedView(accountCreatedView);
				checkYourEmailView.show(true);
			}
		}

		@Override
		public void onRequestFailed(int statusCode, @Nullable ErrorMessage errorMessage) {
			if (statusCode == NEW_POLICY_STATUS_CODE) {
				Intent intent = new Intent(getContext(), ActPolicyChanges.class);
				intent.putExtra("errorMessage", errorMessage);
				startActivityForResult(intent, ActPolicyChanges.USER_POLICY_REQUEST);
			} else {
				super.onRequestFailed(statusCode, errorMessage);
				// In the 426 branch the loading view stays visible while the policy screen is
				// open, because a retry shows it again anyway.
				loadingAnimationView.setVisibility(View.GONE);
			}

			// Re-enabled in both branches, so the user can retry after an error or after returning
			// from the policy screen.
			logInButton.setEnabled(true);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ActPolicyChanges.USER_POLICY_REQUEST) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// An accepted policy retries the same login with the typed credentials; a declined
				// or empty result logs the session off.
				login(data.getStringExtra("type"));
			} else {
				AuthHelper.logOff(getContext());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
