package app.security.biometric;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Where the PIN screen counts its failed attempts (NUMBER_OF_PASSCODE_ATTEMPTS_PREFERENCE_KEY). It
 * shares the app's default preferences with LockConfig.
 */
public final class AuthStore {
    public final SharedPreferences prefs;

    @SuppressWarnings("deprecation")
    public AuthStore(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
