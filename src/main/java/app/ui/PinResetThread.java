/*
 * Resets the lock screen after a failed PIN: it clears the entered digits, empties the dot
 * indicator and plays the shake animation on the keyboard. BaseLockActivity passes it to
 * runOnUiThread, so run() executes on the UI thread as a plain Runnable.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cc.symero.symero.R;
import cc.symero.symero.component.views.PinCodeRoundView;

import kotlinsupport.KotlinIntrinsics;

public final class PinResetThread extends Thread {

    public final BaseLockActivity activity;

    public PinResetThread(BaseLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        BaseLockActivity activity = this.activity;
        activity.getClass();
        // Set directly rather than through setPinCode, so the refresh below is what updates the
        // dots.
        activity.pinCode = "";
        PinCodeRoundView pinCodeRoundView = activity.pinCodeRoundView;
        if (pinCodeRoundView != null) {
            pinCodeRoundView.refresh(activity.pinCode.length());
            Animation shakeAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.shake);
            View view = this.activity.keyboardView;
            if (view != null) {
                view.startAnimation(shakeAnimation);
                return;
            } else {
                KotlinIntrinsics.throwUninitialized("mKeyboardView");
                throw null;
            }
        }
        KotlinIntrinsics.throwUninitialized("mPinCodeRoundView");
        throw null;
    }
}
