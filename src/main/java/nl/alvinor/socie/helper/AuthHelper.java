/*
 * Handles the session side of signing in and out. Signing in stores the access token in memory and
 * the refresh token in secure preferences, then sends the user into the app. Signing out wipes the
 * stored ids and credentials and returns to the start screen. logIn relies on setAuth storing the
 * token before SocieAuthHandler picks the destination.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.FullScreenFragmentActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.SocieToken;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.module.login.StartActivity;

public final class AuthHelper {

	private AuthHelper() {
	}

	/**
	 * The access token goes to the in-memory SocieAuthHandler; a non-positive expiry falls back to
	 * 60, so the token always gets a positive lifetime. Any stored password is removed, while the
	 * refresh token is saved.
	 */
	public static void setAuth(Context context, AuthResponse authResponse) {
		SocieToken societoken = new SocieToken();
		societoken.setAccess_token(authResponse.accessToken);
		if (authResponse.expiresIn > 0) {
			societoken.setExpires_in((int) authResponse.expiresIn);
		} else {
			societoken.setExpires_in(60);
		}
		SocieAuthHandler.getInstance().setSocieToken(societoken);

		SecurePreferences securePreferences = new SecurePreferences(context);
		securePreferences.removeValue("AUTH_PASSWORD");
		securePreferences.put("AUTH_REFRESH_TOKEN", authResponse.refreshToken);
	}

	public static void logIn(Context context, AuthResponse authResponse, String inviteCode) {
		logIn(context, authResponse, inviteCode, null);
	}

	public static void logIn(Context context, AuthResponse authResponse, String inviteCode, String authToken) {
		setAuth(context, authResponse);

		Intent intent;
		// Goes to the splash screen when initSingleCommunityMembershipPreferences returns true,
		// for the demo account, or when an auth token was given; otherwise it opens the app list
		// with the invite code. Because of left-to-right evaluation, the first call runs on every
		// login.
		if (SocieAuthHandler.getInstance().initSingleCommunityMembershipPreferences(context) || SocieAuthHandler.getInstance().isAndroidDemoAccount() || authToken != null) {
			intent = new Intent(context, ActSplashscreen.class);
		} else {
			intent = new Intent(context, FullScreenFragmentActivity.class);
			intent.putExtra("start_destination", R.id.my_apps_fragment);
			intent.putExtra("invite_code", inviteCode);

			// On this path the auth handler and data controller states are written to the
			// Crashlytics log and recorded as a non-fatal exception, and pending reports are sent
			// at once.
			String message = "See Logs in Firebase Crashlytics for non-truncated data" +
					"\n" +
					SocieAuthHandler.getInstance() +
					"\n" +
					DataController.getInstance();
			FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
			firebaseCrashlytics.log(message);
			firebaseCrashlytics.recordException(new Exception(message));
			firebaseCrashlytics.sendUnsentReports();
		}

		// CLEAR_TASK together with NEW_TASK replaces the whole activity stack, so Back cannot
		// return to earlier screens; NEW_TASK also allows starting from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Clears the in-memory membership, the saved community and membership ids, and every
	 * secure-preference value, then opens StartActivity with disable_request_credentials set to
	 * true.
	 */
	public static void logOff(Context context) {
		DataController.getInstance().setMeMembership(null);

		// Clear community and membership _ids
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.remove("community_id");
		editor.remove("membership_id");
		editor.apply();

		// Clear all stored credentials
		SecurePreferences securePreferences = new SecurePreferences(context);
		securePreferences.clear();

		// Start the Log In / Sign Up page
		Intent intent = new Intent(context, StartActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("disable_request_credentials", true);
		context.startActivity(intent);
	}
}
