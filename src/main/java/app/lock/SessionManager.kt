/*
 * Controls the PIN app lock through the shared LockState and the LockConfig flags, launches the
 * PIN screen for a result, and keeps login state and per-WebView JSON in its own SettingsStore.
 * Lock settings are written into LockState.config preferences, so those writes are dropped when no
 * config exists.
 */
package app.lock

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import app.ui.BaseWebActivity
import app.security.biometric.LockConfig
import cc.symero.symero.GlobalApplication
import cc.symero.symero.component.activity.CustomPinLockActivity
import core.LockState
import util.StringChecker

class SessionManager {
    @JvmField
    val lockManager: LockState

    /**
     * Reuses LockState.instance and creates it on first use, so SessionManager objects share the
     * one LockState held there.
     */
    init {
        if (LockState.instance == null) {
            LockState.instance = LockState()
        }
        lockManager = LockState.instance!!
    }

    @JvmField
    val lockPrefs = SettingsStore()

    /**
     * Enables the PIN lock and turns on its background-only timeout.
     */
    fun enableBackgroundTimeout(context: Context) {
        // Does nothing when the stored timeout type parses to 1, which is the value disableAppLock
        // writes.
        if (StringChecker.parse(lockPrefs.lockTimeoutType) != 1) {
            lockManager.enableAppLock(context, CustomPinLockActivity::class.java)

            LockState.config?.preferences?.edit()?.apply {
                putBoolean("ONLY_BACKGROUND_TIMEOUT_PREFERENCE_KEY", true)
                apply()
            }
        }
    }

    fun requestLockOnResume() {
        if (LockState.config != null) {
            LockConfig.lockRequested = true
        }
    }

    fun showLockIfNeeded(
        activity: Activity,
        backable: Boolean,
        callback: BaseWebActivity.IntentResultHandler?
    ): Boolean {
        // Returns true only when the PIN screen was launched, so the caller can wait for the
        // callback instead of going on. False means no PIN is enabled and nothing was started.
        if (LockState.config?.pinEnabled == true) {
            val intent = Intent(activity, CustomPinLockActivity::class.java)
            intent.putExtra("type", 4)
            intent.putExtra("backable", backable)

            (activity.application as GlobalApplication)
                .launchForResult(activity, intent, callback)

            return true
        }

        return false
    }

    fun disableAppLock() {
        LockState.config?.savePin("")

        LockState.config?.preferences?.edit()?.apply {
            putBoolean("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY", false)
            apply()
        }

        lockPrefs.lockTimeoutType = "1"
    }

    fun setLoginState(state: Int) {
        // Stores one less than the given state, so 3 is stored as 2. A state of 0 throws
        // NullPointerException and nothing is stored.
        val subtractedValue = state.takeIf { it != 0 }?.dec() ?: throw NullPointerException()

        lockPrefs.loginState = subtractedValue
    }

    fun forgetWebView(webView: WebView) {
        val id = webView.id
        val jsonData = lockPrefs.readWebViewJson()

        // Entries are keyed by the view's id as a string, and the whole JSON is written back after
        // the removal.
        jsonData.remove(id.toString())

        val updatedJsonString = jsonData.toString()

        lockPrefs.webViewJson = updatedJsonString
    }

    /**
     * The next lock-guarded resume skips its check (once), e.g. when the app opens a picker or
     * a PIN screen of its own.
     */
    fun skipNextLock() {
        LockConfig.skipResumeCheck = true
    }
}
