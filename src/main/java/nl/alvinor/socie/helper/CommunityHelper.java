package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.model.Community;

public final class CommunityHelper {
    private CommunityHelper() {
    }

    /**
     * Package name of the community's own app, or an empty string when it has none.
     */
    public static String getAppPackageName(Community community) {
        if (community.getPreferences() != null && community.getPreferences().getAppIdAndroid() != null) {
            return community.getPreferences().getAppIdAndroid();
        }
        return "";
    }

    /**
     * (Re)starts the app with the community and membership that are stored in the preferences.
     */
    public static void startCommunity(Context context) {
        Intent intent = new Intent(context, ActSplashscreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the app with another membership of the stored community.
     */
    public static void startCommunity(Context context, String membershipId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("membership_id", membershipId);
        editor.apply();

        startCommunity(context);
    }

    public static void startCommunity(Context context, String communityId, String membershipId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("community_id", communityId);
        editor.putString("membership_id", membershipId);
        editor.apply();

        startCommunity(context);
    }
}
