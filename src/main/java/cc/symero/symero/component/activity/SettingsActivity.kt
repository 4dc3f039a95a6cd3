package cc.symero.symero.component.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.biometric.BiometricManager
import androidx.core.app.ActivityCompat
import app.lock.SessionManager
import app.ui.BaseWebActivity
import app.ui.ClickHandler
import app.ui.FingerprintAuthResultCallback
import app.ui.FingerprintSwitchListener
import app.ui.LockGuardedActivity
import app.ui.PinClickListener
import app.ui.SettingsClickListener
import app.ui.SwitchTouchListener
import cc.symero.symero.GlobalApplication
import cc.symero.symero.R
import core.LockState

/**
 * Settings behind the app lock: the PIN lock on/off, change PIN, and fingerprint unlock on/off.
 * The PIN screen is started for a result (request 65280) and its answer goes to the callback
 * GlobalApplication keeps for it.
 */
class SettingsActivity : LockGuardedActivity() {
    /** While set, changing the fingerprint toggle stores nothing (used when showing the state). */
    @JvmField
    var suppressListener: Boolean = false

    /** The PIN lock on/off switch. */
    fun getPinSwitch(): Switch = ActivityCompat.requireViewById(this, R.id.settings_pin_switch)

    /** The fingerprint unlock on/off switch. */
    fun getFingerprintToggle(): Switch = ActivityCompat.requireViewById(this, R.id.settings_fingerprint_toggle)

    fun getFingerprintText(): TextView = ActivityCompat.requireViewById(this, R.id.settings_fingerprint_text)

    /** The change-PIN row. */
    fun getPinText(): TextView = ActivityCompat.requireViewById(this, R.id.settings_change_pin_text)

    fun getSessionManager(): SessionManager = GlobalApplication.sessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        ActivityCompat.requireViewById<View>(this, R.id.settings_pin_row).setOnClickListener(ClickHandler(0, this))
        getPinSwitch().setOnTouchListener(SwitchTouchListener(getPinSwitch(), this))
        getPinText().setOnClickListener(PinClickListener(0, this))
        ActivityCompat.requireViewById<View>(this, R.id.settings_fingerprint_row).setOnClickListener(SettingsClickListener(this))
        getFingerprintToggle().setOnCheckedChangeListener(FingerprintSwitchListener(this))

        showState()
    }

    /**
     * The PIN switch starts the PIN screen: creating a PIN when it is off, the disable mode when
     * it is on; the switch changes only with the screen's RESULT_OK. The fingerprint toggle flips
     * while it is enabled.
     */
    fun toggleSwitch(switch: Switch) {
        if (switch.id == R.id.settings_pin_switch) {
            val turnOff = switch.isChecked
            val intent = Intent(this, CustomPinLockActivity::class.java)
                .putExtra("type", if (turnOff) 1 else 0)
                .putExtra("backable", true)
            val callback = if (turnOff) PinOffCallback(this) else PinOnCallback(this)
            // Coming back from the PIN screen is not a return from the background.
            getSessionManager().skipNextLock()
            (application as GlobalApplication).launchForResult(this, intent, callback)
        } else if (switch.isEnabled) {
            switch.toggle()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GlobalApplication.REQUEST_CODE_CALLBACK) {
            (application as GlobalApplication).pendingCallback?.handleResult(data, resultCode)
        }
    }

    /** Shows the stored state without storing anything back. */
    fun showState() {
        val config = LockState.config
        val pinOn = config?.pinEnabled == true
        val fingerprintAvailable =
            pinOn && BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
        suppressListener = true
        getPinSwitch().isChecked = pinOn
        getPinText().isEnabled = pinOn
        getPinText().setTextColor(if (pinOn) Color.BLACK else DISABLED_TEXT_COLOR)
        getFingerprintText().setTextColor(if (fingerprintAvailable) Color.BLACK else DISABLED_TEXT_COLOR)
        getFingerprintToggle().isEnabled = fingerprintAvailable
        getFingerprintToggle().isChecked = fingerprintAvailable &&
            config?.preferences?.getBoolean("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY", true) == true
        suppressListener = false
    }

    /** A PIN was created: the lock counts as the user's choice again, then the screen updates. */
    private class PinOnCallback(val activity: SettingsActivity) : BaseWebActivity.IntentResultHandler {
        override fun handleResult(data: Intent?, resultCode: Int) {
            if (resultCode == Activity.RESULT_OK) {
                activity.getSessionManager().lockPrefs.lockTimeoutType = "0"
            }
            FingerprintAuthResultCallback(activity).handleResult(data, resultCode)
        }
    }

    /** The PIN screen turned the lock off: clear the PIN and fingerprint unlock, show it. */
    private class PinOffCallback(val activity: SettingsActivity) : BaseWebActivity.IntentResultHandler {
        override fun handleResult(data: Intent?, resultCode: Int) {
            if (resultCode == Activity.RESULT_OK) {
                activity.getSessionManager().disableAppLock()
                activity.showState()
            }
        }
    }

    companion object {
        private const val DISABLED_TEXT_COLOR = 0xFF9E9E9E.toInt()
    }
}
