/*
 * Updates the biometric button from an error code passed to BaseLockActivity.onError. Code 7 makes
 * it invisible, codes 5, 10 and 13 make it visible, and any other code leaves it unchanged.
 */
package app.ui;

import kotlinsupport.KotlinIntrinsics;

public final class VisibilityUpdater implements Runnable {

    public final BaseLockActivity activity;
    public final int errorCode;

    public VisibilityUpdater(int errorCode, BaseLockActivity activity) {
        this.errorCode = errorCode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = this.errorCode;
        BaseLockActivity activity = this.activity;
        KotlinIntrinsics.checkParameter("this$0", activity);

        if (i == 7) {
            activity.getBiometricButton().setVisibility(4);
        } else if (i == 5 || i == 10 || i == 13) {
            activity.getBiometricButton().setVisibility(0);
        }
    }
}
