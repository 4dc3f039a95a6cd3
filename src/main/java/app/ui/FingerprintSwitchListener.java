/*
 * Mirrors the fingerprint switch into the preferences of LockState.config. Checking it stores
 * true. Unchecking stores false only when the lock timeout type does not parse to 1. Nothing is
 * written while the activity's suppressListener flag is set or when no LockConfig exists.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.lock.SessionManager;
import app.lock.SettingsStore;
import app.security.biometric.LockConfig;
import core.LockState;
import cc.symero.symero.component.activity.SettingsActivity;
import util.StringChecker;

public final class FingerprintSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;

    public FingerprintSwitchListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        SettingsActivity settingsActivity = this.activity;
        // While suppressListener is true, every checked change, from the user or from code, leaves
        // the preferences untouched.
        if (!settingsActivity.suppressListener) {
            SessionManager sessionManager = settingsActivity.getSessionManager();
            if (z) {
                sessionManager.lockManager.getClass();
                LockConfig lockConfig = LockState.config;
                if (lockConfig != null) {
                    SharedPreferences.Editor edit = lockConfig.preferences.edit();
                    edit.putBoolean("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY", true);
                    edit.apply();
                    return;
                }
                return;
            }
            boolean z2 = false;
            // Example: a timeout type that parses to 1 leaves z2 false, so the stored value stays
            // as it was even though the switch is now off.
            if (StringChecker.parse(sessionManager.lockPrefs.getLockTimeoutType()) != 1) {
                z2 = true;
            }
            if (z2) {
                sessionManager.lockManager.getClass();
                LockConfig lockConfig2 = LockState.config;
                if (lockConfig2 != null) {
                    SharedPreferences.Editor edit2 = lockConfig2.preferences.edit();
                    edit2.putBoolean("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY", false);
                    edit2.apply();
                }
            }
        }
    }
}
