/*
 * Shows one web page in its own WebView, taken from the intent's "url" extra. The WebView is set
 * up through WebViewHelper, given the sub-screen clients and watched for network changes before
 * anything loads. A missing or blank extra closes the screen at once. The progress bar is found
 * lazily and handed out through the static getProgressBar.
 */
package cc.symero.symero.component.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.core.app.ActivityCompat
import app.ui.BaseWebActivity
import app.ui.SubWebChromeClient
import app.ui.SubWebViewClient
import app.ui.ToolbarNavigationListener
import app.webview.WebViewHelper
import cc.symero.symero.R

/**
 * The in-app browser for pages outside the main web app (the locked URLs): loads the intent's
 * "url" extra, shows the load progress, and closes from its toolbar button.
 */
class SubActivity : BaseWebActivity() {
    /**
     * Looked up on first use, so it works only after setContentView in onCreate has run.
     */
    private val progressBar by lazy { ActivityCompat.requireViewById<ProgressBar>(this, R.id.sub_progress_bar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub)

        // The webView field must be set before the helper and client calls below, which all act on
        // it.
        webView = ActivityCompat.requireViewById(this, R.id.sub_web_view)
        WebViewHelper.configure(this, webView)
        webView.webViewClient = SubWebViewClient(this)
        webView.webChromeClient = SubWebChromeClient(this)
        WebViewHelper.observeNetwork(this, webView)
        ActivityCompat.requireViewById<View>(this, R.id.sub_close_button).setOnClickListener(ToolbarNavigationListener(this, 1))

        val url = intent.getStringExtra("url")
        // With no address there is nothing to show, so the screen finishes without loading a page.
        if (url.isNullOrBlank()) {
            finish()
        } else {
            webView.loadUrl(url)
        }
    }

    fun closeBrowser() {
        finish()
    }

    companion object {
        @JvmStatic
        fun getProgressBar(activity: SubActivity): ProgressBar = activity.progressBar
    }
}
