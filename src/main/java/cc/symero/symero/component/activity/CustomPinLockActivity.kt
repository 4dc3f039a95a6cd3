package cc.symero.symero.component.activity

import android.content.Intent
import app.ui.BaseLockActivity
import broadcast.BroadcastRegistry
import cc.symero.symero.GlobalApplication
import cc.symero.symero.R
import core.LockState

/**
 * The app's PIN screen. Started with the extras "type" (0 create, 1 disable, 2 change,
 * 3 confirm, 4 unlock) and "backable"; it finishes with RESULT_OK after a successful entry and
 * RESULT_CANCELED otherwise.
 */
class CustomPinLockActivity : BaseLockActivity() {

    override fun onAuthenticated() {
        // Fingerprint unlock only stands in for the PIN, so turning the PIN off turns it off too.
        if (mode == TYPE_DISABLE) {
            LockState.config?.preferences?.edit()?.apply {
                putBoolean("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY", false)
                apply()
            }
        }
    }

    override fun onPinIncorrect() {
        // A second entry that differs from the first restarts creation; say why for three seconds.
        if (mode == TYPE_CREATE) {
            hintTextView.setText(R.string.pin_code_mismatch_text)
            hintTextView.removeCallbacks(hintResetTask)
            hintTextView.postDelayed(hintResetTask, HINT_MILLIS)
        }
    }

    /**
     * Five wrong PINs in a row end as "forgot" does.
     */
    override fun lockOut() {
        clearLock()
    }

    override fun onForgotClicked() {
        clearLock()
    }

    /**
     * The PIN and fingerprint unlock are cleared, and every lock-guarded screen, this one
     * included, is closed.
     */
    private fun clearLock() {
        GlobalApplication.sessionManager.disableAppLock()
        setResult(RESULT_CANCELED)
        BroadcastRegistry.getInstance(this).sendBroadcast(Intent(ACTION_CANCELLED))
        if (!isFinishing) {
            finish()
        }
    }

    private companion object {
        const val TYPE_CREATE = 0
        const val TYPE_DISABLE = 1

        const val HINT_MILLIS = 3000L
    }
}
