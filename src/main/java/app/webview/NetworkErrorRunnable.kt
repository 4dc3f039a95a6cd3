package app.webview

import android.webkit.WebView

/**
 * Runs a WebView job posted from the network callback. Kind 0 (network lost) shows the network
 * error page and remembers the page the view was on, to reload it when the network returns.
 */
class NetworkErrorRunnable(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> WebViewHelper.showNetworkError(target as WebView)
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }
}
