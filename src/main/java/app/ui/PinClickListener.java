/*
 * Click listener that, for which 0, opens CustomPinLockActivity from SettingsActivity after
 * telling the global session manager to skip its next lock. Other values do nothing.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import cc.symero.symero.GlobalApplication;
import cc.symero.symero.component.activity.CustomPinLockActivity;
import cc.symero.symero.component.activity.SettingsActivity;


import androidx.core.content.ContextCompat;

/**
 * which 0 opens CustomPinLockActivity from SettingsActivity.
 */
public final class PinClickListener implements View.OnClickListener {
    public final int which;
    public final Object target;

    public PinClickListener(int i, Object obj) {
        super();
        this.which = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.which) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                settingsActivity.getSessionManager().getClass();
                GlobalApplication.Companion.getClass();
                GlobalApplication.sessionManager.skipNextLock();
                // The extras type 2 and backable true go to CustomPinLockActivity. The activity
                // itself is the starting context, so no new-task flag is set.
                Intent putExtra = new Intent(settingsActivity, CustomPinLockActivity.class).putExtra("type", 2).putExtra("backable", true);
                ContextCompat.startActivity(settingsActivity, putExtra, null);
                return;
        }
    }
}
