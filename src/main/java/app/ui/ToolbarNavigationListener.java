/*
 * Handles clicks by kind. Kind 0 starts biometric authentication on a BaseLockActivity and serves
 * as its biometric button listener. Any other kind closes the browser of a SubActivity.
 */
package app.ui;

import android.view.View;

import cc.symero.symero.component.activity.SubActivity;

import kotlinsupport.KotlinIntrinsics;

public final class ToolbarNavigationListener implements View.OnClickListener {
    public final int kind;

    /**
     * Must be a BaseLockActivity for kind 0 and a SubActivity otherwise, or the cast in onClick
     * throws.
     */
    public final LockGuardedActivity activity;

    public ToolbarNavigationListener(LockGuardedActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                BaseLockActivity baseLockActivity = (BaseLockActivity) this.activity;
                KotlinIntrinsics.checkParameter("this$0", baseLockActivity);
                // The result of authenticate is not used here.
                baseLockActivity.getBiometricHelper().authenticate();
                return;
            default:
                SubActivity subActivity = (SubActivity) this.activity;
                KotlinIntrinsics.checkParameter("this$0", subActivity);
                subActivity.closeBrowser();
                return;
        }
    }
}
