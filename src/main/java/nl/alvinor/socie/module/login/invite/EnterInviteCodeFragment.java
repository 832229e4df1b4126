/*
 * Lets the user type or paste a six-character invite code and looks up the matching invite from
 * the server once enough characters are present. On each resume the clipboard is checked, and a
 * paste button is offered when its text, stripped of everything but ASCII letters and digits, is
 * exactly six characters. A found invite replaces this screen with the invite screen. A failed
 * lookup clears the field.
 */
package nl.alvinor.socie.module.login.invite;

import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;

import java.util.regex.Pattern;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.InviteResponse;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class EnterInviteCodeFragment extends Fragment {

	private static final int INVITE_CODE_LENGTH = 6;
	/**
	 * Matches runs of anything other than ASCII letters and digits, so removing them turns "ab-12
	 * 3c" into "ab123c".
	 */
	private static final Pattern LETTERS_NUMBERS_PATTERN = Pattern.compile("[^a-zA-Z0-9]+");
	/**
	 * Built from INVITE_CODE_LENGTH, so with 6 it reads ^[A-Za-z0-9]{6}$. The same constant also
	 * sets the length that triggers a lookup.
	 */
	private static final Pattern INVITE_CODE_PATTERN = Pattern.compile("^[A-Za-z0-9]{" + INVITE_CODE_LENGTH + "}$");

	private InviteCodeView inviteCodeView;
	private View pasteViewGroup;

	/**
	 * The last cleaned clipboard text, which the paste button writes into the code view. The
	 * button is visible only when this text matched the code pattern.
	 */
	private CharSequence clipboardText;

	public EnterInviteCodeFragment() {
		super(R.layout.enter_invite_code_fragment);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		inviteCodeView = view.findViewById(R.id.invite_code_view);
		inviteCodeView.addTextChangedListener(new InviteCodeTextWatcher());
		inviteCodeView.requestFocus();

		pasteViewGroup = view.findViewById(R.id.paste_view_group);
		view.findViewById(R.id.paste_button).setOnClickListener(v -> inviteCodeView.setText(clipboardText));

		UtilAnalytics.logScreen(getContext(), "COMMUNITY_INVITE_CODE");
	}

	@Override
	public void onResume() {
		super.onResume();

		readClipboard();
	}

	private void readClipboard() {
		if (getContext() == null) {
			return;
		}

		inviteCodeView.requestFocus();
		// The read is posted to the view's queue so it runs after the focus request. The context
		// is checked again because the fragment may have detached in the meantime.
		inviteCodeView.post(() -> {
			if (getContext() == null) {
				return;
			}

			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

			// Hidden first, so a clipboard that no longer holds a valid code removes a button
			// shown on an earlier resume.
			pasteViewGroup.setVisibility(View.GONE);
			if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
				if (text != null) {
					clipboardText = LETTERS_NUMBERS_PATTERN.matcher(text).replaceAll("");

					if (INVITE_CODE_PATTERN.matcher(clipboardText).matches()) {
						pasteViewGroup.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private class InviteCodeTextWatcher extends TextWatcherAdapter {
		@Override
		public void afterTextChanged(Editable text) {
			// Fires on every change at or past six characters, and each request gets its own
			// listener holding the text it looked up. Clearing the field on failure drops the
			// length to 0, so no new request is sent.
			if (text.length() >= INVITE_CODE_LENGTH) {
				new VolleyFeedLoader(new OnInviteListener(text.toString()), getContext()).getMeInvites(text.toString());
			}
		}
	}

	private final class OnInviteListener extends VolleyFeedLoader.SocieVolleyFeedListener<InviteResponse> {

		@NonNull
		private final String inviteCode;

		private OnInviteListener(@NonNull String inviteCode) {
			this.inviteCode = inviteCode;
		}

		@Override
		public void onResponse(InviteResponse response) {
			if (getView() == null) return;
			Util.hideKeyboard(getView());

			NavController navController = NavigationHelper.getNavController(EnterInviteCodeFragment.this);
			if (navController != null) {
				// Removes code entry from the back stack and makes the invite screen the graph's
				// start, then navigates there with the looked-up code and invite.
				navController.popBackStack(R.id.enter_invite_code_fragment, true);
				navController.getGraph().setStartDestination(R.id.invite_fragment);
			}

			Bundle args = new Bundle();
			args.putString("invite_code", inviteCode);
			args.putSerializable(InviteFragment.INVITE_EXTRA_NAME, response);

			NavigationHelper.navigate(EnterInviteCodeFragment.this, R.id.invite_fragment, args);
		}

		@Override
		public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
			super.onRequestFailed(statusCode, errorMessage);

			inviteCodeView.setText(null);
		}
	}
}
