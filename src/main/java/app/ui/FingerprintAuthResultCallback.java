package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.biometric.t_2;

import activityresult.ActivityResultCallback;
import app.security.biometric.LockConfig;
import applock.LockState;
import cc.symero.symero.GlobalApplication;
import cc.symero.symero.component.activity.MainActivity;
import cc.symero.symero.component.activity.SettingsActivity;
import runtime.ClassRefs;

public final class FingerprintAuthResultCallback implements ActivityResultCallback {
    public final SettingsActivity activity;

    public FingerprintAuthResultCallback(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onResult(Intent intent, int i) {
        // -1 is Activity.RESULT_OK. Any other result leaves the switches, texts and preferences
        // unchanged.
        if (-1 == i) {
            SettingsActivity settingsActivity = this.activity;
            int i2 = SettingsActivity.REQUEST_FLAG;
            settingsActivity.getFingerprintSwitch().setChecked(true);
            this.activity.getSessionManager().getClass();
            GlobalApplication.companion.getClass();
            GlobalApplication instance2 = GlobalApplication.Companion.getInstance2();
            // MainActivity is looked up by class name in the application's activity map. If it is
            // absent, the fingerprint option is enabled without the t_2 check.
            Activity activity = (Activity) instance2.activities.get(ClassRefs.of(MainActivity.class).name());
            boolean z = true;
            if (activity != null) {
                // The fingerprint option is enabled only when a() returns 0.
                if (new t_2(new t_2.c_2(activity)).a() != 0) {
                    z = false;
                }
            }
            if (z) {
                // -16777216 is 0xFF000000, which is opaque black.
                this.activity.getFingerprintText().setTextColor(-16777216);
                this.activity.getFingerprintToggle().setEnabled(true);
                this.activity.getFingerprintToggle().setChecked(true);
                this.activity.getSessionManager().lockManager.getClass();
                LockConfig lockConfig = LockState.lockConfig;
                if (lockConfig != null) {
                    SharedPreferences.Editor edit = lockConfig.preferences.edit();
                    edit.putBoolean("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY", true);
                    edit.apply();
                }
            }
            // The PIN text is re-enabled on RESULT_OK whether or not the fingerprint check passed.
            SettingsActivity settingsActivity2 = this.activity;
            settingsActivity2.getPinText().setTextColor(-16777216);
            settingsActivity2.getPinText().setEnabled(true);
        }
    }
}
