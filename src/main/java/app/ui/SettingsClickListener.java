package app.ui;

import android.view.View;

import cc.symero.symero.component.activity.SettingsActivity;

public final class SettingsClickListener implements View.OnClickListener {
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SettingsActivity settingsActivity = this.activity;
        // Passes the fingerprint toggle, not the PIN switch used by ClickHandler case 0.
        // Both go through toggleSwitch.
        settingsActivity.toggleSwitch(settingsActivity.getFingerprintToggle());
    }
}
