/*
 * Static helpers shared by the app. They find the Activity behind a Context, hide the soft
 * keyboard, and tell platform apps from premium ones by package name. The app-type helpers all
 * read the "appType" value of the default shared preferences through getAppTypeValue, so their
 * answers follow whatever was last stored there. Other helpers open fixed web pages, fill an
 * e-mail field from the install referrer, name the current process and deep-copy Serializable
 * objects. The class keeps no state beyond its constant lists.
 */
package nl.alvinor.socie.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.model.AppType;

public final class Util {

    private static final String TAG = "Util";

    private static final String DEMO_WEBSITE_URL = "https://www.clubapp.example/demo";
    private static final String PRIVACY_URL = "https://www.clubapp.example/privacy";
    private static final String APP_MANAGEMENT_URL = "https://manage.clubapp.example";

    // The apps for every community of their kind; any other app is a community's own (premium) app.
    private static final List<String> PLATFORM_PACKAGE_NAMES = Arrays.asList(
            "nl.alvinor.socie",
            "nl.alvinor.socie.tennis",
            "nl.alvinor.socie.scipio",
            "nl.alvinor.socie.mijnrkk",
            "nl.alvinor.socie.schools",
            "nl.alvinor.socie.scoutingnl"
    );

    // The app types of communities that are administrated in All United.
    private static final List<AppType> ALLUNITED_APP_TYPES = Arrays.asList(
            AppType.TENNIS,
            AppType.SPORT,
            AppType.ATHLETICS,
            AppType.GYMNASTICS,
            AppType.UNION
    );

    private Util() {
    }

    /**
     * Walks the chain of base contexts while it is made of ContextWrappers, returning the first
     * Activity. A wrapper around an Activity yields that Activity; an application context ends the
     * walk with null.
     */
    public static Activity getActivityByContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }

        // The keyboard is hidden for the window the view belongs to, found through the view's
        // window token.
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The Activity variant hides the keyboard for whichever view currently has focus.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }

        View view = activity.getCurrentFocus();
        if (view == null) {
            // Without a focused view, a fresh unattached View is made only so there is a token to
            // pass.
            view = new View(activity);
        }

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The app's package name without the suffix of a debug build.
     */
    public static String getBasePackageName(Context context) {
        // Example: "nl.alvinor.socie.debug" becomes "nl.alvinor.socie", so debug builds match the
        // platform list. A name without the suffix comes back unchanged.
        String packageName = context.getPackageName();
        if (packageName.endsWith(".debug")) {
            packageName = packageName.substring(0, packageName.length() - ".debug".length());
        }
        return packageName;
    }

    public static boolean isPremiumApp(Context context) {
        // Any package name not on the list counts as premium, including one the list has never
        // heard of.
        return !PLATFORM_PACKAGE_NAMES.contains(getBasePackageName(context));
    }

    /**
     * The app type the server gave for this app (stored by the splash screen), Socie when unknown.
     */
    public static AppType getAppType(Context context) {
        // Matching ignores case, so a stored "tennis" yields TENNIS. A null, absent or unknown
        // value falls back to SOCIE.
        String appType = getAppTypeValue(context);
        if (appType != null) {
            for (AppType type : AppType.values()) {
                if (type.name().equalsIgnoreCase(appType)) {
                    return type;
                }
            }
        }
        return AppType.SOCIE;
    }

    public static boolean isAppType(Context context, String appType) {
        // The comparison runs on the resolved type, so asking for "socie" is true when nothing is
        // stored.
        return getAppType(context).name().equalsIgnoreCase(appType);
    }

    public static boolean isAppTypeAllUnited(Context context) {
        // Uses the resolved type, so a missing value (SOCIE) is never among these types.
        return ALLUNITED_APP_TYPES.contains(getAppType(context));
    }

    /**
     * Works on a raw string with no SOCIE fallback: null or an unknown name gives false.
     */
    public static boolean isAppTypeAllUnited(String appType) {
        if (appType == null) {
            return false;
        }

        for (AppType type : ALLUNITED_APP_TYPES) {
            if (type.name().equalsIgnoreCase(appType)) {
                return true;
            }
        }
        return false;
    }

    public static String getMyReadableAppType(Context context) {
        // The readable plural from getReadableAppTypeResId is inserted into a format string.
        return context.getString(R.string.app_type_my, context.getString(getReadableAppTypeResId(context)));
    }

    public static String getSearchForReadableAppType(Context context) {
        return context.getString(R.string.app_type_search_for, context.getString(getReadableAppTypeResId(context)));
    }

    private static int getReadableAppTypeResId(Context context) {
        AppType appType = getAppType(context);
        // The shared club wording is checked first, so TENNIS, SPORT, ATHLETICS, GYMNASTICS and
        // UNION never reach the switch.
        if (isAppTypeAllUnited(context)) {
            return R.string.app_type_clubs;
        }

        switch (appType) {
            case CHURCH:
            case RKK:
                return R.string.app_type_churches;
            case SCHOOLS:
                return R.string.app_type_schools;
            case MIDWIVES:
                return R.string.app_type_practices;
            case SCOUTING_NL:
                return R.string.app_type_groups;
            default:
                // Every remaining type, SOCIE included, gets the generic wording.
                return R.string.app_type_apps;
        }
    }

    public static void openDemoWebsite(Context context) {
        ActionHelper.openUrlExternal(context, DEMO_WEBSITE_URL);
    }

    public static void openPrivacy(Context context) {
        ActionHelper.openUrlExternal(context, PRIVACY_URL);
    }

    public static void openAppManagement(Context context) {
        ActionHelper.openUrlExternal(context, APP_MANAGEMENT_URL);
    }

    /**
     * Fills in the e-mail address that came with the install (the Play Store referrer "email=..."), when
     * the field is still empty.
     */
    public static void loadInstallReferrerEmailAddress(final EditText editText) {
        // Runs only for a non-null, empty field, so text the user has already typed is never
        // replaced.
        if (editText == null || !TextUtils.isEmpty(editText.getText())) {
            return;
        }

        // The connection is made asynchronously; the result arrives in the listener below.
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(editText.getContext()).build();
        try {
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        try {
                            String referrer = referrerClient.getInstallReferrer().getInstallReferrer();
                            // Prefixing "?" lets Uri parse the raw referrer as a query string with
                            // percent-decoding. For example, "email=x&utm_source=y" yields "x",
                            // and a referrer without an email key yields null.
                            String email = referrer != null ? Uri.parse("?" + referrer).getQueryParameter("email") : null;
                            // The field is checked again because the user may have typed while the
                            // connection was being set up.
                            if (!TextUtils.isEmpty(email) && TextUtils.isEmpty(editText.getText())) {
                                editText.setText(email);
                            }
                        } catch (Exception e) {
                            // A failure while reading the referrer is only logged, and the field
                            // stays as it is.
                            Log.e(TAG, "Failed to read install referrer: " + e.getMessage());
                        }
                    }
                    // The connection is ended whatever the response code, so a refused or failed
                    // setup does not leave it open.
                    referrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            // If starting the connection throws, the error is recorded in Crashlytics and logged,
            // and the field stays empty.
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "Failed to connect to install referrer: " + e.getMessage());
        }
    }

    /**
     * Finds this process's name by matching its pid among the running app processes. Returns null
     * when the service or the list is unavailable, or when nothing matches.
     */
    public static String getProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null || activityManager.getRunningAppProcesses() == null) {
            return null;
        }

        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T deepCopy(T object) {
        if (object == null) {
            return null;
        }

        try {
            // Copies by a serialization round trip: every object reachable from the argument must
            // be serializable, or the write throws and null is returned.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            // The stream is closed before toByteArray so that all its buffered data reaches the
            // byte array.
            objectOutputStream.close();

            ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
            // The cast is unchecked, but the copy has the same runtime class as the argument.
            return (T) objectInputStream.readObject();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "Failed to copy " + object.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * A null context gives null, which getAppType turns into SOCIE.
     */
    private static String getAppTypeValue(Context context) {
        if (context == null) {
            return null;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // UtilStatistics reads the same "appType" key directly.
        return preferences.getString("appType", null);
    }
}
