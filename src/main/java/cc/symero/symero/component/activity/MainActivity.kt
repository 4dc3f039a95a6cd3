package cc.symero.symero.component.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.URLUtil
import android.widget.RelativeLayout
import android.window.SplashScreenView
import androidx.core.app.ActivityCompat
import app.bridge.TaskRunner
import app.bridge.WebAppBridge
import app.ui.BaseWebActivity
import app.ui.MainWebChromeClient
import app.ui.MainWebViewClient
import app.ui.UrlResultCallback
import app.webview.WebViewHelper
import cc.symero.symero.GlobalApplication
import cc.symero.symero.R

/**
 * The main web screen: a splash frame over the WebView that shows the exchange's web app.
 * Opens the start page, or the URL a widget row carries as intent data, behind the PIN when one
 * is set, and checks the app version in the background.
 */
class MainActivity : BaseWebActivity() {
    @JvmField
    val splashFrame: Lazy<RelativeLayout> = lazy { ActivityCompat.requireViewById<RelativeLayout>(this, R.id.splash_frame) }

    /** Set once the localStorage markers were written for the first load past 50 %. */
    @JvmField
    var webLoading: Boolean = false

    /** Cleared when the first load passes 75 %. */
    @JvmField
    var splashVisible: Boolean = true

    /** From Android 12 the system splash screen stays until the version check ends (hideSplash). */
    var splashHeld = true
        private set
    private var systemSplash: SplashScreenView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        holdSystemSplash()

        webView = ActivityCompat.requireViewById(this, R.id.main_web_view)
        WebViewHelper.configure(this, webView)
        webView.webViewClient = MainWebViewClient(this)
        webView.webChromeClient = MainWebChromeClient(this)
        webView.addJavascriptInterface(WebAppBridge(this), JS_INTERFACE_NAME)
        WebViewHelper.observeNetwork(this, webView)

        checkVersion()

        val url = pageUrl(intent) ?: START_URL
        val sessionManager = GlobalApplication.sessionManager
        if (sessionManager.showLockIfNeeded(this, false, UrlResultCallback(this, url))) {
            // The PIN screen started for the result is the one lock: the resume check skips once.
            sessionManager.skipNextLock()
        } else {
            loadStartUrl(url)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // A widget row tapped while the screen is open.
        pageUrl(intent)?.let { loadStartUrl(it) }
    }

    fun loadStartUrl(url: String) {
        webView.loadUrl(url)
    }

    /** Called by the version check's worker thread when a newer version is published. */
    fun openVersionScreen() {
        runOnUiThread {
            if (!isFinishing) {
                startActivity(Intent(this, VersionActivity::class.java))
            }
        }
    }

    private fun pageUrl(intent: Intent?): String? {
        val data = intent?.dataString ?: return null
        return if (URLUtil.isHttpsUrl(data) || URLUtil.isHttpUrl(data)) data else null
    }

    private fun checkVersion() {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val thread = Thread(TaskRunner(1, this, packageInfo), "version-check")
        // A failure the check does not handle itself ends the check, not the app.
        thread.setUncaughtExceptionHandler { _, e -> Log.w(TAG, "version check failed", e) }
        thread.start()
    }

    private fun holdSystemSplash() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            splashScreen.setOnExitAnimationListener { view ->
                if (splashHeld) {
                    systemSplash = view
                } else {
                    view.remove()
                }
            }
        }
    }

    private fun releaseSplash() {
        splashHeld = false
        systemSplash?.remove()
        systemSplash = null
    }

    companion object {
        private const val TAG = "MainActivity"

        /** The page the app opens. */
        const val START_URL = "https://symero.cc/"

        /** The name the page reaches WebAppBridge under (`window.Android`). */
        const val JS_INTERFACE_NAME = "Android"

        /** Ends the hold on the system splash screen (Android 12 and later). */
        @JvmStatic
        fun hideSplash(activity: MainActivity) {
            activity.releaseSplash()
        }
    }
}
