/*
 * Touch listener that flips its Switch through SettingsActivity.toggleSwitch when the finger
 * lifts.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import cc.symero.symero.component.activity.SettingsActivity;

public final class SwitchTouchListener implements View.OnTouchListener {
    public final SettingsActivity activity;
    public final Switch toggle;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Action 1 is ACTION_UP, and other events return false. Consuming the up event keeps the
        // Switch's own click from flipping it a second time.
        if (motionEvent == null || motionEvent.getAction() != 1) {
            return false;
        }
        this.activity.toggleSwitch(this.toggle);
        return true;
    }

    public SwitchTouchListener(Switch toggle, SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
        this.toggle = toggle;
    }
}
