/*
 * Waits for a new account's e-mail address to be confirmed, then logs the user in.
 * checkIfValidated refreshes the token through VolleyFeedLoader, and OnTokenRefreshedListener
 * stores the returned auth. Once the auth reports a verified address, onValidated swaps this view
 * for the account-created view and logs in after a short delay. The owner sets the e-mail, invite
 * code and account-created view before show(true), because the text, the login and the swap rely
 * on them.
 */
package nl.alvinor.socie.module.login.create_account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.AuthResponse;

public class CheckYourEmailView extends FrameLayout {

    /**
     * How long the account-created view stays up before logging in.
     */
    private static final int ACCOUNT_CREATED_DELAY_MILLIS = 1500;

    private final TextView emailTextView;
    private final View checkButton;

    private View accountCreatedView;
    private String email;
    private String inviteCode;

    public CheckYourEmailView(@NonNull Context context) {
        this(context, null);
    }

    public CheckYourEmailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.check_your_email_view, this);

        emailTextView = findViewById(R.id.email_text_view);

        checkButton = findViewById(R.id.check_button);
        // A tap reports the outcome even when the address is not confirmed yet.
        checkButton.setOnClickListener(v -> checkIfValidated(true));

        findViewById(R.id.resend_button).setOnClickListener(v -> resendValidation());

        // Shown once there is an e-mail address to confirm
        setVisibility(GONE);
    }

    public void setEmail(String email) {
        this.email = email;
        // Kept for the resend snackbar as well as shown here.
        emailTextView.setText(getContext().getString(R.string.check_your_email_text, email));
    }

    /**
     * The view shown once the e-mail address is confirmed, just before logging in.
     */
    public void setAccountCreatedView(View accountCreatedView) {
        this.accountCreatedView = accountCreatedView;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void show(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
        // Showing this view hides the account-created view, so only one of the two is visible.
        if (show && accountCreatedView != null) {
            accountCreatedView.setVisibility(GONE);
        }
    }

    /**
     * Asks the server (by refreshing the token) whether the e-mail address has been confirmed meanwhile.
     */
    public void checkIfValidatedNow() {
        checkIfValidated(false);
    }

    private void checkIfValidated(boolean tellIfNotYet) {
        // Disabled while a request runs; both listener callbacks enable it again, so repeated taps
        // don't start overlapping checks.
        checkButton.setEnabled(false);
        new VolleyFeedLoader(new OnTokenRefreshedListener(tellIfNotYet), getContext()).refreshToken();
    }

    private void resendValidation() {
        VolleyFeedLoader.SocieVolleyFeedListener<Void> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Void>() {
            @Override
            public void onResponse(Void response) {
                // Failures get the listener's default handling, since onRequestFailed is not
                // overridden here.
                SnackbarHelper.showSocieSuccessSnackbar(getContext(), getContext().getString(R.string.login_reset_success, email));
            }
        };
        new VolleyFeedLoader(listener, getContext()).resendValidation();
    }

    private void onValidated(AuthResponse authResponse) {
        setVisibility(GONE);
        if (accountCreatedView != null) {
            accountCreatedView.setVisibility(VISIBLE);
        }
        // Logs in with the auth just stored by setAuth, together with any invite code.
        postDelayed(() -> AuthHelper.logIn(getContext(), authResponse, inviteCode), ACCOUNT_CREATED_DELAY_MILLIS);
    }

    private final class OnTokenRefreshedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse> {

        /**
         * True for a tap on the check button, false for a silent check started through
         * checkIfValidatedNow.
         */
        private final boolean tellIfNotYet;

        private OnTokenRefreshedListener(boolean tellIfNotYet) {
            this.tellIfNotYet = tellIfNotYet;
        }

        @Override
        public void onResponse(AuthResponse authResponse) {
            checkButton.setEnabled(true);
            if (authResponse == null) {
                return;
            }

            // Stored even when the address is not verified yet, so the refreshed token is kept.
            AuthHelper.setAuth(getContext(), authResponse);
            if (authResponse.isEmailVerified) {
                onValidated(authResponse);
            } else if (tellIfNotYet) {
                ToastHelper.showSocieToast(getContext(), R.string.check_your_email_not_confirmed, R.string.fa_exclamation_triangle);
            }
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            checkButton.setEnabled(true);
            // Silent checks swallow errors; only a user tap gets the default failure handling.
            if (tellIfNotYet) {
                super.onRequestFailed(statusCode, errorMessage);
            }
        }
    }
}
