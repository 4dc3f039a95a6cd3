package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cc.symero.symero.component.activity.SettingsActivity;
import cc.symero.symero.component.activity.VersionActivity;


/**
 * which 0 toggles fingerprint on a SettingsActivity. which 1 opens the store listing from
 * VersionActivity.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int which;
    public final Object target;

    public ClickHandler(int i, Object obj) {
        super();
        this.which = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.which) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                settingsActivity.toggleSwitch(settingsActivity.getPinSwitch());
                return;
            case 1:
                VersionActivity versionActivity = (VersionActivity) this.target;
                Context applicationContext = versionActivity.getApplicationContext();
                try {
                    // The market: scheme needs a store app. If none handles it,
                    // ActivityNotFoundException falls back to the web listing. Each start sets
                    // FLAG_ACTIVITY_NEW_TASK, required when starting from the application context.
                    applicationContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                } catch (ActivityNotFoundException unused) {
                    applicationContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }
        }
    }
}
