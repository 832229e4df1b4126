/*
 * Shows a bottom sheet that asks for the password and deletes the account. The remove button sends
 * the password through VolleyFeedLoader.deleteUser, with OnAccountRemovedListener as the callback.
 * On success the dialog closes and the user is logged off, which also tries to unregister this
 * device's push token. On failure the form is unlocked for another try.
 */
package nl.alvinor.socie.module.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.FirebaseMessaging;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.util.Util;

public class RemoveAccountDialog extends BottomSheetDialog {

    private final EditText passwordEditText;
    private final View removeButton;
    private final View loadingAnimationView;

    public RemoveAccountDialog(@NonNull Context context) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        setContentView(R.layout.remove_account_dialog);

        passwordEditText = findViewById(R.id.password_edit_text);
        loadingAnimationView = findViewById(R.id.loading_animation_view);

        removeButton = findViewById(R.id.remove_button);
        removeButton.setOnClickListener(v -> removeAccount());

        findViewById(R.id.cancel_button).setOnClickListener(v -> dismiss());
    }

    private void removeAccount() {
        String password = passwordEditText.getText().toString();
        // An empty password stops here with a toast, before the button is locked, so the user can
        // type a password and press again.
        if (TextUtils.isEmpty(password)) {
            ToastHelper.showSocieToast(getContext(), R.string.remove_account_enter_password, R.string.fa_exclamation_triangle);
            return;
        }

        Util.hideKeyboard(passwordEditText);
        // Disabling the button and showing the spinner block a second request while one is
        // pending; only onRequestFailed undoes them.
        removeButton.setEnabled(false);
        loadingAnimationView.setVisibility(View.VISIBLE);

        new VolleyFeedLoader(new OnAccountRemovedListener(), getContext()).deleteUser(password);
    }

    private void logOut() {
        Context context = getContext();
        Activity activity = Util.getActivityByContext(context);
        // The token arrives asynchronously. logOff below runs right away without waiting for it,
        // and a failed token lookup skips the unregister call.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    String deviceToken = task.getResult();
                    new VolleyFeedLoader(this, activity).unRegisterUserDevice(deviceToken);
                }
            }
        });
        AuthHelper.logOff(context);
    }

    private final class OnAccountRemovedListener implements VolleyFeedLoader.VolleyFeedListener<Void> {

        @Override
        public void onResponse(Void response) {
            // The dialog is closed before logOut, which still reads getContext().
            dismiss();
            logOut();
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            removeButton.setEnabled(true);
            loadingAnimationView.setVisibility(View.GONE);
            ToastHelper.showSocieToast(getContext(), R.string.login_login_password_incorrect, R.string.fa_exclamation_triangle);
        }
    }
}
