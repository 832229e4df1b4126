/*
 * Sends usage statistics to the server. Both entry points build a PostBodyStatistics holding the
 * user, membership, community, app and device details, and hand it to a VolleyFeedLoader. Whether
 * a community id is stored in the default preferences decides the target: the community's
 * statistics if so, otherwise the app's. Nothing is sent for a null context.
 */
package nl.alvinor.socie.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.post.PostBodyStatistics;

public final class UtilStatistics {

    private static final String TAG = "UtilStatistics";

    private UtilStatistics() {
    }

    public static void logViewModule(Context context, String category, String moduleId) {
        if (context == null) {
            return;
        }

        PostBodyStatistics statisticsBody = createStatisticsBody(context, "VIEW", category);
        // The module id is sent both as module_id and as an idKey/idValue pair that names the
        // field it belongs to.
        statisticsBody.module_id = moduleId;
        statisticsBody.idKey = "module_id";
        statisticsBody.idValue = moduleId;
        send(context, statisticsBody);
    }

    public static void logAction(Context context, String action) {
        if (context == null) {
            return;
        }

        send(context, createStatisticsBody(context, "ACTION", action));
    }

    private static PostBodyStatistics createStatisticsBody(Context context, String type, String category) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        PostBodyStatistics statisticsBody = new PostBodyStatistics();
        statisticsBody.type = type;
        statisticsBody.category = category;

        Membership meMembership = DataController.getInstance().getMeMembership();
        // The loaded membership wins. Before one is loaded, the id saved in preferences is used,
        // which may also be null.
        statisticsBody.membership_id = meMembership != null ? meMembership.get_id() : preferences.getString("membership_id", null);
        statisticsBody.user_id = SocieAuthHandler.getInstance().getUser_id();

        Community community = DataController.getInstance().getCommunity();
        statisticsBody.accountType = community != null ? community.getAccountType() : null;
        // The raw stored string is sent rather than the resolved type, so the field is null, not
        // SOCIE, when nothing is stored.
        statisticsBody.appType = preferences.getString("appType", null);
        // Debug builds report the package name without its ".debug" suffix.
        statisticsBody.appBundle = Util.getBasePackageName(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            statisticsBody.appVersion = packageInfo.versionName;
        } catch (Exception e) {
            // A failing package lookup is only logged; appVersion stays unset and the rest of the
            // body is still sent.
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

        statisticsBody.deviceName = Build.MODEL;
        // The locale is sent as text such as "nl_NL".
        statisticsBody.language = Locale.getDefault().toString();
        statisticsBody.osName = "Android";
        statisticsBody.osVersion = Build.VERSION.RELEASE;
        return statisticsBody;
    }

    private static void send(Context context, PostBodyStatistics statisticsBody) {
        String communityId = PreferenceManager.getDefaultSharedPreferences(context).getString("community_id", null);
        // A fresh loader is made for every send, and the body goes out as soon as it is built.
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(null, context);
        if (communityId != null) {
            volleyFeedLoader.addCommunityStatistics(statisticsBody);
        } else {
            volleyFeedLoader.addAppStatistics(statisticsBody);
        }
    }
}
