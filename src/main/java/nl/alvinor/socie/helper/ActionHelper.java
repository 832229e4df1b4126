/*
 * Static helpers that hand a web URL, map query, phone number or email address to another app
 * through an implicit intent. On success each logs an analytics event; on any exception it shows a
 * request-failed toast and records the exception in Crashlytics. Each method returns silently when
 * the context or its input is null.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import nl.alvinor.socie.R;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActionHelper {
	
	/**
	 * The shorter overloads delegate with null event name and parameter.
	 */
	public static void openUrlExternal(Context context, String url) {
		openUrlExternal(context, url, null, null, null);
	}
	
	public static void openUrlExternal(Context context, String url, String eventName) {
		openUrlExternal(context, url, eventName, null, null);
	}
	
	public static void openUrlExternal(Context context, String url, String eventName, String parameterName, String parameterValue) {
		if (context == null || url == null) {
			return;
		}
		
		try {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			
			context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
			
			// Runs only after startActivity returned, so a launch that throws, for example when no
			// app handles the intent, logs no analytics.
			UtilAnalytics.logEvent(context, eventName, parameterName, parameterValue);
		} catch (Exception e) {
			Toast.makeText(context, R.string.common_request_failed, Toast.LENGTH_LONG).show();
			
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	public static void openMapsUrlExternal(Context context, String query) {
		if (context == null || query == null) {
			return;
		}
		
		try {
			// Opens whichever app handles this maps web URL, with the query as the search term.
			context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://maps.google.com/maps?q=" + query)));
			
			UtilAnalytics.logEvent(context, "MAPS_OPENED");
		} catch (Exception e) {
			Toast.makeText(context, R.string.common_request_failed, Toast.LENGTH_LONG).show();
			
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	public static void openPhoneDialer(Context context, String phoneNumber) {
		if (context == null || phoneNumber == null) {
			return;
		}
		
		try {
			// Ensures a tel: URI; ACTION_DIAL only opens the dialer with the number filled in and
			// places no call.
			if (!phoneNumber.startsWith("tel:")) {
				phoneNumber = "tel:" + phoneNumber;
			}
			
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(phoneNumber));
			
			context.startActivity(intent);
			
			UtilAnalytics.logEvent(context, "PHONE_DIALER_OPENED");
		} catch (Exception e) {
			Toast.makeText(context, R.string.common_request_failed, Toast.LENGTH_LONG).show();
			
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	public static void openEmailApp(Context context, String email) {
		if (context == null || email == null) {
			return;
		}
		
		try {
			if (!email.startsWith("mailto:")) {
				email = "mailto:" + email;
			}
			
			// ACTION_SENDTO with a mailto: URI limits the choice of handlers to email apps.
			context.startActivity(new Intent(Intent.ACTION_SENDTO).setData(Uri.parse(email)));
			
			UtilAnalytics.logEvent(context, "EMAIL_OPENED");
		} catch (Exception e) {
			Toast.makeText(context, R.string.common_request_failed, Toast.LENGTH_LONG).show();
			
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

}
