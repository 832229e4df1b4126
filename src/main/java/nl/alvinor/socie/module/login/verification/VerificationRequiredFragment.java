/*
 * Asks the user whose email the auth handler holds to enter their password again, and offers to
 * send a password-recovery email. onViewCreated fills the explanation and prompt texts from the
 * current community and that email, wires the password field and both buttons, then opens the
 * keyboard. Pressing continue runs verificate, which shows the loading view and sends a login
 * request. LoginListener stores the returned auth and navigates to the code-creation screen, or
 * shows an error snackbar. loading toggles both the loading view and the host activity's cancel
 * option, so it needs the host to be a VerificationRequiredActivity.
 */
package nl.alvinor.socie.module.login.verification;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.login.LoginInput;
import nl.alvinor.socie.util.Util;

public class VerificationRequiredFragment extends Fragment {

    /**
     * Its enabled state follows whether the password field holds text; see PasswordTextWatcher.
     */
    private View continueButton;
    private EditText passwordEditText;

    /**
     * Read from the auth handler in onViewCreated and may be null; when it is, the forgot-password
     * button does nothing and the login input carries null.
     */
    private String emailAddress;

    /**
     * Assigned only when the hosting activity is a VerificationRequiredActivity; loading() uses it
     * to toggle the cancel option.
     */
    private VerificationRequiredActivity verificationRequiredActivity;

    private View loadingAnimationView;

    /**
     * Registered before continueButton is looked up, which works because afterTextChanged only
     * runs once the user edits the field, after onViewCreated has assigned the button.
     */
    private final class PasswordTextWatcher extends TextWatcherAdapter {
        @Override
        public void afterTextChanged(Editable s) {
            // Enable button if edittext not empty
            continueButton.setEnabled(!TextUtils.isEmpty(s));
        }
    }

    /**
     * Passes the layout to the Fragment constructor so the framework inflates it; all wiring then
     * happens in onViewCreated.
     */
    public VerificationRequiredFragment() {
        super(R.layout.verification_required_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a context nothing is set up, so every field stays null.
        if (getContext() == null) {
            return;
        }
        Activity activity = Util.getActivityByContext(getContext());
        Community community = DataController.getInstance().getCommunity();
        if (activity instanceof VerificationRequiredActivity) {
            verificationRequiredActivity = (VerificationRequiredActivity) activity;
        }


        VerificationHelper.setExtraVerificationImageVisibility(view.findViewById(R.id.extra_verification_image_view));

        if (community != null) {
            TextView verificationRequiredText = view.findViewById(R.id.verification_required_text_view);
            // An auth level of COMMUNITY, in any letter case, selects the community-wide wording;
            // any other value, including null, selects the personal wording. Both are formatted
            // with the community name.
            if ("COMMUNITY".equalsIgnoreCase(community.getAuthLevel())) {
                verificationRequiredText.setText(getString(R.string.user_authentication_required, community.getName()));
            } else {
                verificationRequiredText.setText(getString(R.string.user_authentication_required_personal, community.getName()));
            }
        }

        emailAddress = SocieAuthHandler.getInstance().getUserEmail();
        String completeText = getString(R.string.user_authentication_enter_password, emailAddress);
        Spannable spannable = new SpannableString(completeText);
        if (emailAddress != null) {
            int startIndex = completeText.indexOf(emailAddress);
            int endIndex = startIndex + emailAddress.length();
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txtPrimary)), startIndex, endIndex, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                spannable.setSpan(new TypefaceSpan(Typeface.create("sans-serif-medium", Typeface.NORMAL)), startIndex, endIndex, 0);
            }
        }

        TextView enterPasswordTextView = view.findViewById(R.id.enter_password_text_view);
        enterPasswordTextView.setText(spannable);
        passwordEditText = view.findViewById(R.id.password_edit_text);
        passwordEditText.addTextChangedListener(new PasswordTextWatcher());

        continueButton = view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(v -> verificate());

        View forgotPasswordButton = view.findViewById(R.id.forgot_password_button);
        // Hides itself on the first tap, so the recovery email is requested at most once while
        // this view exists. No request is made when the email is unknown, and the address is
        // lower-cased before sending.
        forgotPasswordButton.setOnClickListener(v -> {
            if (emailAddress == null) {
                return;
            }
            forgotPasswordButton.setVisibility(View.GONE);
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new RecoverEmailSendListener(), getContext());
            volleyFeedLoader.sendRecoverEmail(emailAddress.toLowerCase());
        });
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        TextViewHelper.showKeyboard(passwordEditText);
    }

    /**
     * Builds the login input from the stored email, the password as a char array and the app type.
     * The result arrives in LoginListener, which also ends the loading state.
     */
    private void verificate() {
        loading(true);
        LoginInput input = new LoginInput(emailAddress, passwordEditText.getText().toString().toCharArray(), Util.getAppType(getContext()));
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new LoginListener(), getContext());
        volleyFeedLoader.login(input);
    }

    /**
     * On success the auth is saved before navigating, so the next screen already sees it. On
     * failure the loading state is cleared so the user can try again.
     */
    private class LoginListener extends VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse> {
        @Override
        public void onResponse(AuthResponse response) {
            AuthHelper.setAuth(getContext(), response);
            NavigationHelper.navigate(VerificationRequiredFragment.this, R.id.create_code_fragment);
            loading(false);
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            SnackbarHelper.showSocieErrorSnackbar(getContext(), errorMessage);
            loading(false);
        }
    }

    /**
     * Blocks the host's cancel option while a request is in flight and restores it when the
     * request ends.
     */
    private void loading(boolean loading) {
        verificationRequiredActivity.setCancelEnabled(!loading);
        if (loading) {
            loadingAnimationView.setVisibility(View.VISIBLE);
        } else {
            loadingAnimationView.setVisibility(View.GONE);
        }
    }

    /**
     * A success toast names the email. A failure that carries a non-empty server message goes to
     * the base listener's handling; any other failure shows a generic reset-error toast.
     */
    private class RecoverEmailSendListener extends VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse> {

        @Override
        public void onResponse(AuthResponse response) {
            ToastHelper.showSocieToast(getContext(), getString(R.string.login_reset_success, emailAddress), getString(R.string.fa_check));
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            if (errorMessage != null && !TextUtils.isEmpty(errorMessage.getErrorMessage())) {
                super.onRequestFailed(errorCode, errorMessage);
            } else {
                ToastHelper.showSocieToast(getContext(), R.string.login_reset_error);
            }
        }
    }

}
