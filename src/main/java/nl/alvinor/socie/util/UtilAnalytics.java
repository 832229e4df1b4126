/*
 * Records screen views and events as debug log lines and as Crashlytics log entries. Each is
 * written as "Screen: name" or "Event: name", with an optional " (key=value)" suffix. A screen
 * view also sets the SCREEN custom key, so a crash report carries the last screen logged.
 */
package nl.alvinor.socie.util;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class UtilAnalytics {

    private static final String TAG = "UtilAnalytics";

    private UtilAnalytics() {
    }

    public static void logScreen(Context context, String screenName) {
        logScreen(context, screenName, null, null);
    }

    public static void logScreen(Context context, String screenName, String parameterName, String parameterValue) {
        // A null context or name logs nothing; otherwise the context is not used.
        if (context == null || screenName == null) {
            return;
        }

        String message = "Screen: " + screenName + getParameterText(parameterName, parameterValue);
        Log.d(TAG, message);

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("SCREEN", screenName);
        crashlytics.log(message);
    }

    public static void logEvent(Context context, String eventName) {
        logEvent(context, eventName, null, null);
    }

    public static void logEvent(Context context, String eventName, String parameterName, String parameterValue) {
        if (context == null || eventName == null) {
            return;
        }

        String message = "Event: " + eventName + getParameterText(parameterName, parameterValue);
        Log.d(TAG, message);

        FirebaseCrashlytics.getInstance().log(message);
    }

    private static String getParameterText(String parameterName, String parameterValue) {
        // Only the name decides: a null value prints "(key=null)", while a null name drops the
        // suffix even when a value is given.
        if (parameterName == null) {
            return "";
        }
        return " (" + parameterName + "=" + parameterValue + ")";
    }
}
