package nl.alvinor.socie.helper.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's credentials (user name, password, refresh token), kept in a preferences file of
 * their own, private to the app and apart from the default preferences.
 */
public class SecurePreferences {

    private static final String PREFERENCES_NAME = "socie_secure_preferences";

    private final SharedPreferences preferences;

    public SecurePreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        if (value == null) {
            removeValue(key);
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void removeValue(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
