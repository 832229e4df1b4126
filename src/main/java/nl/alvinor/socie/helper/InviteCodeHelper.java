/*
 * Finds an invite code, either in a deep-link URL from the launching intent or in the Play Store
 * install referrer, and hands it to a callback; it can also show the invite dialog for a resolved
 * invite. A matching deep link returns before the referrer is touched. The referrer lookup is
 * asynchronous: a listener class receives the connection result, parses the code and ends the
 * connection, while a preference flag stops later calls from querying again.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.RemoteException;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import nl.alvinor.socie.model.login.InviteResponse;
import nl.alvinor.socie.module.login.invite.InviteDialogFragment;

public final class InviteCodeHelper {

    /**
     * Preference flag set once the referrer lookup has been started.
     */
    private static final String IS_INSTALL_REFERRER_INVITE_CODE_USED_KEY = "IS_INSTALL_REFERRER_INVITE_CODE_USED";

    private InviteCodeHelper() {
        // empty constructor
    }

    public static void onInviteCode(Context context, Intent intent, OnInviteCodeListener onInviteCodeListener) {

        if (intent != null && Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                List<String> pathSegments = uri.getPathSegments();
                // Needs at least four path segments with "i" third, matched ignoring case; for the
                // path /x/y/i/ABC the segments are x, y, i, ABC and the code is ABC.
                if (pathSegments.size() > 3 && pathSegments.get(2).equalsIgnoreCase("i")) {
                    onInviteCodeListener.onInviteCode(pathSegments.get(3));
                    return;
                }
            }
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Referrer already queried on an earlier call, so nothing more happens and the listener is
        // not called.
        if (sharedPreferences.getBoolean(IS_INSTALL_REFERRER_INVITE_CODE_USED_KEY, false)) {
            return;
        }

        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InviteCodeInstallReferrerStateListener(referrerClient, onInviteCodeListener));

        // The flag is committed right after the connection starts, without waiting for its result,
        // so an empty or failed lookup is not repeated on later calls.
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putBoolean(IS_INSTALL_REFERRER_INVITE_CODE_USED_KEY, true);
        sharedPreferencesEditor.commit();
    }

    public static void showInviteDialog(FragmentManager fragmentManager, String inviteCode, InviteResponse inviteResponse) {
        // Does nothing without a code, a response or its community, or when the fragment manager
        // is destroyed and can no longer show a dialog.
        if (inviteCode != null && inviteResponse != null && inviteResponse.community != null) {
            if (fragmentManager.isDestroyed()) {
                return;
            }
            InviteDialogFragment.newInstance(inviteCode, inviteResponse).show(fragmentManager, "");
        }
    }

    private static final class InviteCodeInstallReferrerStateListener implements InstallReferrerStateListener {

        private final InstallReferrerClient referrerClient;
        private final OnInviteCodeListener onInviteCodeListener;

        private InviteCodeInstallReferrerStateListener(InstallReferrerClient referrerClient, OnInviteCodeListener onInviteCodeListener) {
            this.referrerClient = referrerClient;
            this.onInviteCodeListener = onInviteCodeListener;
        }

        @Override
        public void onInstallReferrerSetupFinished(int responseCode) {
            // Other response codes, such as service unavailable or feature not supported, leave
            // the listener uncalled.
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                try {
                    // Prefixing "?referrer=" turns the raw referrer into a query string so Uri can
                    // split it on &; for example utm_source=a&invite_code=ABC yields ABC. Without
                    // an invite_code parameter the listener receives null.
                    String inviteCode = Uri.parse("?referrer=" + referrerClient.getInstallReferrer().getInstallReferrer()).getQueryParameter("invite_code");
                    onInviteCodeListener.onInviteCode(inviteCode);
                    referrerClient.endConnection();
                } catch (RemoteException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        @Override
        public void onInstallReferrerServiceDisconnected() {
        }
    }

    @FunctionalInterface
    public interface OnInviteCodeListener {
        /**
         * May receive null when the referrer carries no invite code.
         */
        void onInviteCode(String inviteCode);
    }
}
