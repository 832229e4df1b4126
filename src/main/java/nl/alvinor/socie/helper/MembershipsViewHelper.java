/*
 * Asks the user to confirm removing a membership in a bottom sheet, then runs two network calls in
 * a fixed order: it deletes the membership, and after that succeeds it refreshes the auth token.
 * The refreshed auth is stored through AuthHelper before the caller's optional listener runs. When
 * SocieAuthHandler reports the "user" role for the membership, no sheet is shown and a toast
 * explains that removal is not possible. On confirm, the saved "membership_id" preference is also
 * cleared if it names the removed membership.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.login.AuthResponse;

public final class MembershipsViewHelper {
    /**
     * Caller callback that runs after the token refresh completes; callers may pass null.
     */
    @FunctionalInterface
    public interface OnMembershipRemovedListener {
        void onMembershipRemoved();
    }

    private MembershipsViewHelper() {
    }

    /**
     * First link of the chain: it only reacts to a successful delete and passes the same context
     * and caller listener on to the refresh step.
     */
    private final static class OnMembershipDeletedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        private final Context context;
        private final OnMembershipRemovedListener onMembershipRemovedListener;

        private OnMembershipDeletedListener(Context context, OnMembershipRemovedListener onMembershipRemovedListener) {
            this.context = context;
            this.onMembershipRemovedListener = onMembershipRemovedListener;
        }

        @Override
        public void onResponse(Void response) {
            // The refresh starts only after the delete response arrives, so the two requests run
            // one after the other rather than in parallel.
            new VolleyFeedLoader(new RefreshTokenListener(context, onMembershipRemovedListener), context).refreshToken();
        }
    }

    /**
     * Second link of the chain: it saves the refreshed auth and then notifies the caller.
     */
    private final static class RefreshTokenListener extends VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse> {
        private final Context context;
        private final OnMembershipRemovedListener onMembershipRemovedListener;

        private RefreshTokenListener(Context context, OnMembershipRemovedListener onMembershipRemovedListener) {
            this.context = context;
            this.onMembershipRemovedListener = onMembershipRemovedListener;
        }

        @Override
        public void onResponse(AuthResponse response) {
            // Auth is saved before the callback, so code that reacts to the removal already reads
            // the new auth.
            AuthHelper.setAuth(context, response);
            if (onMembershipRemovedListener != null) {
                onMembershipRemovedListener.onMembershipRemoved();
            }
        }
    }

    public static void showRemoveMembershipDialog(Context context, String communityId, final String membershipId, final OnMembershipRemovedListener onMembershipRemovedListener) {
        // Removal is refused for a membership with the "user" role in this community. No sheet is
        // created in that case.
        if (SocieAuthHandler.getInstance().hasRole(communityId, membershipId, "user")) {
            ToastHelper.showSocieToast(context, R.string.user_memberships_remove_membership_unable);
            return;
        }

        // The same red is used for both the icon and the label of the remove option.
        final int darkRed = context.getResources().getColor(R.color.txtRed);
        // The preferences are read twice: "appType" picks the message text, and the click handler
        // uses "membership_id".
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        final GenericBottomSheet removeMembershipDialog = new GenericBottomSheet(context);

        BottomSheetOption removeMembership = new BottomSheetOption();
        removeMembership.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        removeMembership.setIcon(context, R.string.fa_user_times);
        removeMembership.setIconTextColor(darkRed);
        removeMembership.setLabel(context, R.string.common_remove);
        removeMembership.setLabelTextColor(darkRed);
        // The sheet is dismissed before the delete starts. The preference below is cleared as soon
        // as the request is started, without waiting for its response.
        removeMembership.setOnClickListener(view -> {
            removeMembershipDialog.dismiss();
            new VolleyFeedLoader(new OnMembershipDeletedListener(context, onMembershipRemovedListener), context).deleteUserMembership(membershipId);

            // Remove the id of the membership from the preferences when this membership will be removed.
            String savedMembershipId = sharedPreferences.getString("membership_id", null);
            // Ids are compared without regard to case. A missing saved id leaves the preferences
            // untouched, and apply() writes the change asynchronously.
            if (savedMembershipId != null && savedMembershipId.equalsIgnoreCase(membershipId)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("membership_id");
                editor.apply();
            }
        });

        List<BottomSheetOption> options = new ArrayList<>();
        options.add(removeMembership);

        String message = context.getString(R.string.user_memberships_remove_membership_dialog_text);
        // The default is an empty string, so a missing app type never adds the warning.
        String type = sharedPreferences.getString("appType", "");
        // Only apps of type CHURCH get the extra warning, appended on its own line.
        if ("CHURCH".equalsIgnoreCase(type)) {
            message += "\n" + context.getString(R.string.user_memberships_remove_membership_dialog_warning);
        }

        removeMembershipDialog.setTitle(R.string.user_memberships_remove_membership_dialog_title);
        removeMembershipDialog.setSubtitleText(message);
        removeMembershipDialog.setBottomSheetOptions(options);
        removeMembershipDialog.setCloseButtonText(R.string.common_cancel);
        removeMembershipDialog.show();
    }
}
