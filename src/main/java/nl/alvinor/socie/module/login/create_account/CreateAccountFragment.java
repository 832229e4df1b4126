/*
 * Registration form in a full-screen bottom sheet. createAccount checks the e-mail address and
 * password locally and sends a RegisterInput to the server. OnRegisterListener logs in at once
 * when the server reports the address as verified. Otherwise it stores the auth and hands over to
 * CheckYourEmailView with the same invite code and account-created view. While that view shows,
 * onResume asks it to check again, so returning from a mail app picks up a confirmation.
 */
package nl.alvinor.socie.module.login.create_account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Pattern;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.login.RegisterInput;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;

public class CreateAccountFragment extends AbstractBottomSheetFullScreen {

	/**
	 * matches() needs the whole password to fit: 8 to 20 characters with at least one digit, one
	 * lowercase and one uppercase letter. "Abcdefg1" passes, "abcdefg1" fails for lack of an
	 * uppercase letter, and "Ab1" fails on length.
	 */
	private static final Pattern VALID_PASSWORD_REGEX = Pattern.compile("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,20})");

	private String inviteCode;

	private View createAccountViewGroup;
	private EditText emailAddressEditText;
	private EditText passwordEditText;
	private Button createAccountButton;
	private View loadingAnimationView;
	private CheckYourEmailView checkYourEmailView;
	private View accountCreatedView;

	public static CreateAccountFragment newInstance(@Nullable String inviteCode) {
		Bundle args = new Bundle();
		args.putString("invite_code", inviteCode);
		CreateAccountFragment fragment = new CreateAccountFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.create_account_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getArguments() != null) {
			// Null when the fragment was created without an invite code.
			inviteCode = getArguments().getString("invite_code");
		}

		BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setTitleText(R.string.create_account_title);
		toolbar.setLeftVisibility(false);
		toolbar.setRightVisibility(false);
		view.findViewById(R.id.close_button).setOnClickListener(v -> dismissAllowingStateLoss());

		createAccountViewGroup = view.findViewById(R.id.create_account_view_group);
		emailAddressEditText = view.findViewById(R.id.email_address_edit_text);
		passwordEditText = view.findViewById(R.id.password_edit_text);
		loadingAnimationView = view.findViewById(R.id.loading_animation_view);
		checkYourEmailView = view.findViewById(R.id.check_your_email_view);
		accountCreatedView = view.findViewById(R.id.account_created_view);

		view.findViewById(R.id.terms_text_view).setOnClickListener(v -> startActivity(new Intent(getContext(), TermsPdfActivity.class)));

		createAccountButton = view.findViewById(R.id.create_account_button);
		createAccountButton.setOnClickListener(v -> createAccount());

		Util.loadInstallReferrerEmailAddress(emailAddressEditText);
		TextViewHelper.showKeyboard(emailAddressEditText);

		UtilAnalytics.logScreen(getContext(), "Create Account");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (checkYourEmailView.getVisibility() == View.VISIBLE) {
			// A silent check: no message appears when the address is still unconfirmed.
			checkYourEmailView.checkIfValidatedNow();
		}
	}

	private String getEmailAddress() {
		// Trimmed and lowercased, and used both for registering and for the address shown
		// afterwards, so the two always agree.
		return emailAddressEditText.getText().toString().trim().toLowerCase();
	}

	private void createAccount() {
		String emailAddress = getEmailAddress();
		String password = passwordEditText.getText().toString();

		if (TextUtils.isEmpty(emailAddress) || TextUtils.isEmpty(password)) {
			// Both fields are required; if either is empty, the subtitle text is shown as a toast.
			ToastHelper.showSocieToast(getContext(), R.string.create_account_subtitle);
			return;
		}

		if (!VALID_PASSWORD_REGEX.matcher(password).matches()) {
			ToastHelper.showSocieToast(getContext(), R.string.registration_invalid_password, R.string.fa_exclamation_triangle);
			return;
		}

		RegisterInput registerInput = new RegisterInput();
		registerInput.appType = Util.getAppType(getContext());
		registerInput.email = emailAddress;
		registerInput.password = password.toCharArray();

		new VolleyFeedLoader(new OnRegisterListener(), getContext()).registerUser(registerInput);

		// Disabled to stop a second registration while this one runs. Only onRequestFailed enables
		// it again, because success replaces the form.
		createAccountButton.setEnabled(false);
		loadingAnimationView.setVisibility(View.VISIBLE);
		Util.hideKeyboard(createAccountButton);
	}

	private class OnRegisterListener extends VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse> {

		@Override
		public void onResponse(AuthResponse auth) {
			// The fragment may have been detached while the request ran, and then nothing is
			// updated.
			if (getContext() == null) {
				return;
			}

			loadingAnimationView.setVisibility(View.GONE);

			// A verified address skips the confirmation step entirely.
			if (auth.isEmailVerified) {
				AuthHelper.logIn(getContext(), auth, inviteCode);
			} else {
				AuthHelper.setAuth(getContext(), auth);

				createAccountViewGroup.setVisibility(View.GONE);
				checkYourEmailView.setEmail(getEmailAddress());
				checkYourEmailView.setInviteCode(inviteCode);
				checkYourEmailView.setAccountCreatedView(accountCreatedView);
				checkYourEmailView.show(true);
			}
		}

		@Override
		public void onRequestFailed(int statusCode, @Nullable ErrorMessage errorMessage) {
			// Default failure handling first, then the form is usable again for another attempt.
			super.onRequestFailed(statusCode, errorMessage);
			loadingAnimationView.setVisibility(View.GONE);
			createAccountButton.setEnabled(true);
		}
	}
}
