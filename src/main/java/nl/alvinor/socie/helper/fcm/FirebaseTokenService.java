/*
 * When Firebase issues a new messaging token, the firebaseTokenRegistered flag in default shared
 * preferences is reset to false. The token itself is not stored here; apply() writes the flag
 * asynchronously.
 */
package nl.alvinor.socie.helper.fcm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseTokenService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        Log.d("FirebaseTokenService", "Refreshed token");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("firebaseTokenRegistered", false);
        prefsEditor.apply();
    }
}
