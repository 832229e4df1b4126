/*
 * Handles the logout button. The first click shows a confirmation sheet with a single red logout
 * option. Confirming dismisses the sheet, asks Firebase Messaging for the device token so the
 * device can be unregistered, and logs the user off. The sheet is kept in a field so the confirm
 * listener can dismiss it; each click builds a new sheet and replaces the field.
 */
package nl.alvinor.socie.module.account;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.util.Util;

public class OnLogoutClickListener implements View.OnClickListener {
    private GenericBottomSheet bottomSheet;

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        BottomSheetOption bottomSheetOption = new BottomSheetOption();
        bottomSheetOption.setIcon(context.getString(R.string.fa_sign_out_alt));
        bottomSheetOption.setIconTextColor(ContextCompat.getColor(context, R.color.txtRed));
        bottomSheetOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        bottomSheetOption.setLabel(context.getString(R.string.user_account_btn_logout));
        bottomSheetOption.setLabelTextColor(ContextCompat.getColor(context, R.color.txtRed));
        bottomSheetOption.setOnClickListener(new OnLogoutConfirmedClickListener());

        List<BottomSheetOption> options = new ArrayList<>();
        options.add(bottomSheetOption);

        bottomSheet = new GenericBottomSheet(context);
        bottomSheet.setTitle(R.string.user_account_logout_confirm);
        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.show();
    }

    private class OnLogoutConfirmedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            bottomSheet.dismiss();
            Context context = v.getContext();
            // Resolved before logOff and kept for the token callback, which needs it to build the
            // loader.
            Activity activity = Util.getActivityByContext(context);
            // The token is fetched asynchronously. logOff below runs straight away, and the
            // unregister request is sent later, only if the token task succeeds.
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
    }
}
