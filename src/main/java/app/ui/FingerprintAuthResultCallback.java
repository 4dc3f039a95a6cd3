/*
 * Handles an activity result for SettingsActivity. On RESULT_OK it checks the PIN switch. It then
 * enables and checks the fingerprint toggle and stores the fingerprint preference, unless a found
 * MainActivity reports biometrics unusable. Finally it re-enables the PIN text.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.biometric.BiometricManager;

import app.security.biometric.LockConfig;
import core.LockState;
import cc.symero.symero.GlobalApplication;
import cc.symero.symero.component.activity.MainActivity;
import cc.symero.symero.component.activity.SettingsActivity;

public final class FingerprintAuthResultCallback implements BaseWebActivity.IntentResultHandler {
    public final SettingsActivity activity;

    public FingerprintAuthResultCallback(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void handleResult(Intent intent, int i) {
        // Any result other than RESULT_OK leaves the switches, texts and preferences
        // unchanged.
        if (Activity.RESULT_OK == i) {
            SettingsActivity settingsActivity = this.activity;
            settingsActivity.getPinSwitch().setChecked(true);
            this.activity.getSessionManager().getClass();
            GlobalApplication.Companion.getClass();
            GlobalApplication instance2 = GlobalApplication.Companion.getInstance();
            // MainActivity is looked up by class name in the application's activity map. If it is
            // absent, the fingerprint option is enabled without the biometric check.
            Activity activity = instance2.activities.get(MainActivity.class.getSimpleName());
            // z starts true, so only a found MainActivity can turn the fingerprint branch off. For
            // example, canAuthenticate() returning BIOMETRIC_ERROR_NONE_ENROLLED sets z to false
            // and leaves the toggle untouched.
            boolean z = true;
            if (activity != null) {
                // The fingerprint option is enabled only when canAuthenticate() returns BIOMETRIC_SUCCESS.
                if (BiometricManager.from(activity).canAuthenticate() != BiometricManager.BIOMETRIC_SUCCESS) {
                    z = false;
                }
            }
            if (z) {
                this.activity.getFingerprintText().setTextColor(Color.BLACK);
                this.activity.getFingerprintToggle().setEnabled(true);
                this.activity.getFingerprintToggle().setChecked(true);
                this.activity.getSessionManager().lockManager.getClass();
                LockConfig lockConfig = LockState.config;
                // With no LockConfig in LockState.config, the toggle still shows checked but the
                // preference is not written.
                if (lockConfig != null) {
                    SharedPreferences.Editor edit = lockConfig.preferences.edit();
                    edit.putBoolean("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY", true);
                    edit.apply();
                }
            }
            // The PIN text goes back to black and enabled on every RESULT_OK, whether or not
            // fingerprint was enabled above.
            SettingsActivity settingsActivity2 = this.activity;
            settingsActivity2.getPinText().setTextColor(Color.BLACK);
            settingsActivity2.getPinText().setEnabled(true);
        }
    }
}
