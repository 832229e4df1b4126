/*
 * A screen for changing the signed-in user's password. Save reads both fields, checks the new
 * password against a strength pattern locally, and sends a change request through VolleyFeedLoader
 * only if it matches. On success, the returned auth response is stored, a toast confirms, the new
 * password is saved to the Credentials client under the current user email, and navigation goes
 * up. Any failure shows an incorrect-password toast. The edit-text fields are looked up in
 * onViewCreated and read again by the response callback.
 */
package nl.alvinor.socie.module.account;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.material.textfield.TextInputEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.login.ChangePasswordInput;
import nl.alvinor.socie.util.UtilAnalytics;

public class ChangePasswordFragment extends Fragment {

    /**
     * Assigned in onViewCreated. The new-password field is also read again by
     * updateSmartLockPassword after the request succeeds.
     */
    private TextInputEditText oldPasswordEditText;
    private TextInputEditText newPasswordEditText;

    public ChangePasswordFragment() {
        super(R.layout.change_password_activity);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        oldPasswordEditText = view.findViewById(R.id.old_password_edit_text);
        newPasswordEditText = view.findViewById(R.id.new_password_edit_text);

        // The toolbar and save button both call requireView(), so they can only be set up from
        // onViewCreated onward.
        initToolbar();
        initSaveButton();

        UtilAnalytics.logScreen(getContext(), "Password Change", null, null);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        // The status bar colour follows whether this fragment is currently the primary navigation
        // fragment.
        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
    }

    private void initToolbar() {
        String pageTitle = getString(R.string.user_account_change_password);
        @ColorInt int toolbarIconsColor = ContextCompat.getColor(requireContext(), R.color.white);

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, toolbarIconsColor);

        toolbar.setTitle(pageTitle);
    }

    private void initSaveButton() {
        View saveButton = requireView().findViewById(R.id.save_button);
        saveButton.setOnClickListener(new OnSaveClickListener());
    }

    private class OnSaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Both inputs are trimmed, so leading and trailing spaces never become part of either
            // password.
            String oldPassword = oldPasswordEditText.getText().toString().trim();
            String newPassword = newPasswordEditText.getText().toString().trim();

            // The lookaheads require at least one digit, one lowercase and one uppercase ASCII
            // letter. Together with matches(), .{8,20} limits the whole string to 8 through 20
            // characters. For example, "Abcdefg1" passes, "abcdefg1" fails for lack of an
            // uppercase letter, and any 21-character string fails. The old password is not checked
            // locally.
            final Pattern VALID_PASSWORD_REGEX =
                    Pattern.compile("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,20})");
            Matcher matcher = VALID_PASSWORD_REGEX.matcher(newPassword);
            if (matcher.matches()) {
                OnPasswordChangedListener listener = new OnPasswordChangedListener();
                // A new listener and a new loader are created for every click that passes
                // validation.
                VolleyFeedLoader repository = new VolleyFeedLoader(listener, getContext());
                // Both passwords are passed to the request as char arrays.
                repository.changePassword(new ChangePasswordInput(oldPassword.toCharArray(), newPassword.toCharArray()));
            } else {
                ToastHelper.showSocieToast(getContext(), R.string.registration_invalid_password,
                        R.string.fa_exclamation_triangle);
            }
        }
    }

    private final class OnPasswordChangedListener implements VolleyFeedLoader.VolleyFeedListener<AuthResponse> {

        @Override
        public void onResponse(AuthResponse authResponse) {
            // The response can arrive after the fragment is detached. getContext() is then null,
            // and the result is dropped before the auth is stored.
            if (getContext() == null) return;

            // The stored auth is replaced with the one from the response before the success toast
            // and the navigation.
            AuthHelper.setAuth(getContext(), authResponse);
            ToastHelper.showSocieToast(getContext(), R.string.user_account_password_changed,
                    R.string.fa_check);
            UtilAnalytics.logEvent(getContext(), "User Password Changed");
            // Runs before navigateUp, while the fragment still has its context and view.
            updateSmartLockPassword();
            NavigationHelper.navigateUp(getContext());
        }

        @Override
        public void onRequestFailed(final int statusCode, final ErrorMessage errorMessage) {
            // Every failure shows the same incorrect-password toast, whatever the status code or
            // error message.
            ToastHelper.showSocieToast(getContext(), R.string.login_login_password_incorrect,
                    R.string.fa_exclamation_triangle);
        }

        private void updateSmartLockPassword() {
            if (getContext() == null) return;

            // Re-reads the field instead of the value that was sent. It is trimmed the same way,
            // so the saved credential matches the request unless the field changed in the
            // meantime.
            Editable editable = newPasswordEditText.getText();
            if (editable == null) return;

            // The credential id is the current user's email from SocieAuthHandler.
            Credential credential = new Credential.Builder(SocieAuthHandler.getInstance().getUserEmail())
                    .setPassword(editable.toString().trim())
                    .build();
            Credentials.getClient(getContext()).save(credential);
        }
    }
}
