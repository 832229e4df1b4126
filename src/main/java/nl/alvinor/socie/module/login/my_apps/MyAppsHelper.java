/*
 * Shared helpers for the membership screens: choosing the create-your-own-app text, deciding
 * whether invite-code entry is shown, and the guest sign-in flow. The guest flow runs as a chain:
 * showGuestDialog offers one option, registerMembership stores "community_id" and registers the
 * user, OnMembershipRegisteredListener stores "membership_id" and requests a token refresh, and
 * RefreshTokenListener saves the new auth before starting the community. Each step passes the same
 * Context along and writes to the default shared preferences.
 */
package nl.alvinor.socie.module.login.my_apps;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppType;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public final class MyAppsHelper {

    private MyAppsHelper() {
    }

    /**
     * The checks run in order, so a SOCIE app gets the general text even if the all-united test
     * would also pass; for example, a SCHOOLS app that is not all-united gets the apprentice text.
     * Any other type keeps stringId at 0 and returns null.
     */
    public static String getCreateYourOwnAppText(Context context) {
        AppType appType = Util.getAppType(context);
        int stringId = 0;

        if (appType == AppType.SOCIE) {
            stringId = R.string.user_memberships_create_app;
        } else if (Util.isAppTypeAllUnited(context)) {
            stringId = R.string.user_memberships_create_app_allunited;
        } else if (appType == AppType.SCHOOLS) {
            stringId = R.string.user_memberships_create_app_apprentice;
        } else if (appType == AppType.MIDWIVES) {
            stringId = R.string.user_memberships_create_app_midwife;
        }

        if (stringId != 0) {
            return context.getString(stringId);
        }

        return null;
    }

    public static void showGuestDialog(Context context, String communityId) {
        if (context == null) {
            return;
        }

        GenericBottomSheet bottomSheet = new GenericBottomSheet(context);
        bottomSheet.setTitle(R.string.search_community_guest_dialog_title);
        bottomSheet.setSubtitleText(R.string.search_community_guest_dialog_text);

        BottomSheetOption signInOption = new BottomSheetOption();
        signInOption.setIcon(context, R.string.fa_sign_in_alt);
        signInOption.setLabel(context, R.string.user_memberships_sign_in_as_guest);
        // The sheet is dismissed before registration starts, so the request's result is handled by
        // the listeners rather than by this sheet.
        signInOption.setOnClickListener(view -> {
            bottomSheet.dismiss();
            registerMembership(context, communityId);
        });

        List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
        bottomSheetOptions.add(signInOption);
        bottomSheet.setBottomSheetOptions(bottomSheetOptions);
        bottomSheet.show();
    }

    private static void registerMembership(Context context, String communityId) {
        if (context == null) {
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Written before the request is sent, so "community_id" holds the chosen community even if
        // registration fails.
        editor.putString("community_id", communityId);
        editor.apply();

        // The community id is given both to the loader and to the registration call itself.
        new VolleyFeedLoader(new OnMembershipRegisteredListener(context), context, communityId).registerUserMemberships(communityId);
    }

    /**
     * True only when the base package name equals one of these two names, ignoring case.
     */
    public static boolean isEnterInviteCodeVisible(Context context) {
        String basePackageName = Util.getBasePackageName(context);
        return StringHelper.equalsIgnoreCase(basePackageName, "nl.alvinor.socie.scipio") || StringHelper.equalsIgnoreCase(basePackageName, "nl.alvinor.socie");
    }

    private static final class OnMembershipRegisteredListener extends VolleyFeedLoader.SocieVolleyFeedListener<KeyId> {

        private final Context context;

        private OnMembershipRegisteredListener(Context context) {
            this.context = context;
        }

        @Override
        public void onResponse(KeyId keyId) {
            // On success, the membership id is saved before the token refresh, and the community
            // is started only when RefreshTokenListener receives the new auth.
            if (keyId != null) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("membership_id", keyId.get_id());
                editor.apply();

                new VolleyFeedLoader(new RefreshTokenListener(context), context).refreshToken();

                // GUEST joined
                UtilAnalytics.logScreen(context, context.getString(R.string.statistics_action_community_guest_joined));
            } else {
                // A null key id starts the community straight away, without storing a membership
                // id or refreshing the token.
                CommunityHelper.startCommunity(context);
            }
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // A 403 shows a toast with the user's email and does not call the superclass handler;
            // every other status goes to the default handling.
            if (statusCode == 403) {
                ToastHelper.showSocieToast(context, context.getString(R.string.search_community_no_membership, SocieAuthHandler.getInstance().getUserEmail()));
            } else {
                super.onRequestFailed(statusCode, errorMessage);
            }
        }
    }

    private static final class RefreshTokenListener extends VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse> {

        private final Context context;

        private RefreshTokenListener(Context context) {
            this.context = context;
        }

        @Override
        public void onResponse(AuthResponse authResponse) {
            // The new auth is saved before the community starts, so the community opens with the
            // refreshed token.
            AuthHelper.setAuth(context, authResponse);
            CommunityHelper.startCommunity(context);
        }
    }
}
