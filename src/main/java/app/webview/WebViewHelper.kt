/*
 * Holds the WebView routines used by the app's web screens: setting up a WebView, deciding per
 * activity type whether a URL loads in place, opens SubActivity, closes it or goes to an outside
 * app, and answering window-open requests. handleNewWindow and the windows it creates route links
 * through handleUrl, and configure must run before any custom WebViewClient is set because it
 * installs a plain one. showNetworkError and observeNetwork use isNetworkAvailable and
 * connectivity callbacks to swap in an error page and later reload it, keeping the first failed
 * URL per view id in sessionManager.lockPrefs.
 */
package app.webview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Message
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.dialog.DialogHelper
import app.security.LockState
import app.ui.BaseWebActivity
import app.ui.WebViewReloader
import cc.symero.symero.GlobalApplication
import cc.symero.symero.R
import cc.symero.symero.component.activity.MainActivity
import cc.symero.symero.component.activity.SubActivity

class WebViewHelper {
    companion object {

        /**
         * Returns true only when v1 is lower than v2 at the first differing index, comparing parts
         * as integers from idx onward; for example [1, 2] against [1, 10] gives true at index 1
         * because 2 < 10 numerically. Equal lists, or one being a prefix of the other, give false,
         * and a non-numeric part throws NumberFormatException.
         */
        @JvmStatic
        fun compareVersions(
            v1: List<String>, v2: List<String>, idx: Int
        ): Boolean {
            return if (idx < v1.size && idx < v2.size) {
                if (v1[idx].toInt() < v2[idx].toInt()) {
                    return true
                } else if (v1[idx].toInt() == v2[idx].toInt()) {
                    compareVersions(v1, v2, idx + 1)
                } else {
                    false
                }
            } else {
                false
            }
        }

        /**
         * Below API 23 the Resources overload without a theme is used; from 23 on, ContextCompat
         * resolves the colour.
         */
        fun getColor(context: Context, id: Int): Int {
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                context.resources.getColor(id)
            } else {
                ContextCompat.getColor(context, id)
            }
        }

        /**
         * Either callback may be null, and then that button only closes the dialog.
         */
        @JvmStatic
        fun showConfirmDialog(
            activity: FragmentActivity, title: String?, message: String?,
            onPositive: ((dialog: DialogInterface, which: Int) -> Unit)?,
            onNegative: ((dialog: DialogInterface, which: Int) -> Unit)?,
            positiveButtonText: String, negativeButtonText: String
        ) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(positiveButtonText, DialogInterface.OnClickListener { dialog, which ->
                onPositive?.invoke(dialog, which)
            })
            builder.setNegativeButton(negativeButtonText, DialogInterface.OnClickListener { dialog, which ->
                onNegative?.invoke(dialog, which)
            })
            builder.create().show()
        }

        /**
         * Returns true only when the request ends in this branch or a new WebView is handed back
         * through resultMsg, and false when the URL is served without a new window.
         * requestFocusNodeHref fills the message bundle with the href of the focused link, so a
         * null url means there is no link to read and a real window is built.
         */
        @JvmStatic
        fun handleNewWindow(
            webviewBaseActivity: BaseWebActivity, webView: WebView, resultMsg: Message
        ): Boolean {
            val newWindowMessage = webView.handler.obtainMessage()
            webView.requestFocusNodeHref(newWindowMessage)
            val url = newWindowMessage.data.getString("url")
            return if (url == null) {
                // 新規ウィンドウ用WebViewの生成
                val newWebView = WebView(webviewBaseActivity)
                // configure installs a plain WebViewClient, so it has to run before the routing
                // client below replaces it.
                configure(webviewBaseActivity.applicationContext, newWebView)
                newWebView.setWebViewClient(object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        request: WebResourceRequest
                    ): Boolean {
                        return handleUrl(webviewBaseActivity, request.url.toString())
                    }

                    @Deprecated("Deprecated in Java")
                    override fun shouldOverrideUrlLoading(view: WebView, requestUrl: String): Boolean {
                        return handleUrl(webviewBaseActivity, requestUrl)
                    }
                })
                // Putting the new view in the transport and sending the message is what attaches
                // it as the opened window; without sendToTarget the page receives no window.
                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.webView = newWebView
                resultMsg.sendToTarget()
                true
            } else {
                // url is non-null here, so only a blank href reaches this, ending the request with
                // true and no WebView given to the transport.
                if (url.isNullOrBlank()) return true
                val handled = handleUrl(webviewBaseActivity, url)
                // The current view's loading is stopped after routing; when handleUrl leaves the
                // URL to the WebView, it is sent to an outside viewer instead, and neither branch
                // creates a window.
                webView.stopLoading()
                if (handled) {
                    false
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    try {
                        webviewBaseActivity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // A missing viewer app is swallowed and the method still returns false.
                        e.message
                    }
                    false
                }
            }
        }

        /**
         * Returns true when the URL is taken away from the WebView and false when the WebView
         * should load it. Checks run in a fixed order: in MainActivity three listed substrings go
         * outside, then the exact host loads, then locked URLs open SubActivity, then
         * MAIN_APP_URLS prefixes load; in SubActivity the host loads, main prefixes close it and
         * locked URLs load. Anything left, and any other activity type, goes to ACTION_VIEW.
         */
        @JvmStatic
        fun handleUrl(webviewBaseActivity: BaseWebActivity, url: String): Boolean {
            // A blank URL is left to the WebView rather than sent outside.
            if (url.isBlank()) return false
            if (webviewBaseActivity is MainActivity) {
                if (url.contains("tradingview") || url.contains("play.google") || url.contains("otpauth")) {
                    val parent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    try {
                        webviewBaseActivity.startActivity(parent)
                    } catch (e: ActivityNotFoundException) {
                        e.message
                    }
                    return true
                }
                // Only an exact host match counts, so a subdomain falls through to the later
                // checks, and because this runs before the lock check, a locked URL on this host
                // loads in place.
                if (Uri.parse(url).host == "symero.cc") {
                    return false
                }
                if (LockState.isLockedUrl(url)) {
                    // A lock is requested for the next resume, and the URL then moves to a new
                    // SubActivity through the url extra.
                    GlobalApplication.sessionManager.requestLockOnResume()
                    val parent =
                        Intent(webviewBaseActivity as MainActivity, SubActivity::class.java)
                    parent.putExtra("url", url)
                    webviewBaseActivity.startActivity(parent)
                    return true
                }
                for (i in LockState.MAIN_APP_URLS) {
                    // startsWith with ignoreCase false is a case-sensitive prefix match.
                    if (url.startsWith(i, false)) {
                        return false
                    }
                }
            } else if (webviewBaseActivity is SubActivity) {
                if (Uri.parse(url).host == "symero.cc") {
                    return false
                }
                // In SubActivity a main app prefix closes the activity instead of being loaded.
                for (i in LockState.MAIN_APP_URLS) {
                    if (url.startsWith(i, false)) {
                        webviewBaseActivity.closeBrowser()
                        return true
                    }
                }
                // Because the main prefix check runs first, a URL matching both closes the
                // activity rather than loading.
                if (LockState.isLockedUrl(url)) {
                    return false
                }
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                webviewBaseActivity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.message
            }
            // The outside launch counts as handled even when no app could open it.
            return true
        }

        /**
         * Builds a DialogHelper dialog with accept and decline string resources, text-style
         * buttons and sizes read from dimension resources, truncated to whole pixels by toInt; it
         * cannot be dismissed by touching outside.
         */
        fun showAcceptDialog(
            activity: Activity,
            title: String?,
            message: String?,
            listener: DialogHelper.DialogListener?
        ) {
            val res = activity.resources
            val builder = DialogHelper.AcceptDialogBuilder(
                activity,
                title,
                res.getString(R.string.activity_dialog_accept)
            )
            builder.message = message
            builder.negativeText = res.getString(R.string.activity_dialog_decline)
            builder.showDivider = false
            builder.typeface = Typeface.SANS_SERIF


            // Both button colours use the same resource, resolved with the same API-level split as
            // getColor.
            builder.positiveTextColor = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                activity.resources.getColor(R.color.light_blue_500)
            } else {
                ContextCompat.getColor(activity, R.color.light_blue_500)
            }


            builder.negativeTextColor = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                activity.resources.getColor(R.color.light_blue_500)
            } else {
                ContextCompat.getColor(activity, R.color.light_blue_500)
            }

            builder.showCloseButton = false
            builder.positiveButtonStyle = DialogHelper.STYLE_TEXT
            builder.negativeButtonStyle = DialogHelper.STYLE_TEXT
            builder.fullWidth = false
            builder.titleSize =
                res.getDimension(R.dimen.activity_dialog_title_size).toInt()
            builder.contentSize =
                res.getDimension(R.dimen.activity_dialog_content_size).toInt()
            builder.positiveButtonSize =
                res.getDimension(R.dimen.activity_dialog_positive_button_size).toInt()
            builder.negativeButtonSize =
                res.getDimension(R.dimen.activity_dialog_negative_button_size).toInt()
            val dialog = DialogHelper(builder)
            dialog.setCanceledOnTouchOutside(false)
            // The window background is made transparent; window!! throws if DialogHelper has no
            // window at this point.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.listener = listener
            dialog.show()
        }

        @JvmStatic
        fun showNetworkError(view: WebView?) {
            // Acts only when isNetworkAvailable reports no usable network; otherwise the view is
            // left as it is.
            if (view == null) return

            if (!isNetworkAvailable(view.context)) {

                val sessionManager = GlobalApplication.sessionManager

                // Only http and https original URLs are remembered, so a null or non-web original
                // URL is never saved.
                if (URLUtil.isHttpUrl(view.originalUrl) || URLUtil.isHttpsUrl(view.originalUrl)) {

                    // remember the page each WebView was showing, keyed by its view id
                    val prefs = sessionManager.lockPrefs
                    val key = view.id
                    val string = view.originalUrl.toString()
                    val json = prefs.readWebViewJson()
                    // A stored non-blank URL is never overwritten, so the first failed page per
                    // view is kept: if view id 42 already maps to page A, a later failure on page
                    // B leaves page A.
                    if (json.has(key.toString())) {
                        val value = json.getString(key.toString())
                        if (value.isNullOrBlank()) {
                            json.put(key.toString(), string)
                        }
                    } else {
                        json.put(key.toString(), string)
                    }
                    val updatedJson = json.toString()
                    prefs.webViewJson = updatedJson
                }
                // The error HTML gets no base URL and records the original URL as its history
                // entry, so history still shows the failed page's address.
                view.loadDataWithBaseURL(
                    null,
                    view.context.getString(R.string.network_error_html),
                    "text/html",
                    "UTF-8",
                    view.originalUrl
                )
                view.invalidate()
            }
        }

        /**
         * setWebContentsDebuggingEnabled is static and applies to every WebView in the process; it
         * is on only for a debuggable build and off when reading the flags throws.
         */
        fun configure(context: Context, view: WebView) {
            // デバッグフラグの設定
            val isDebug = try {
                (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            } catch (e: Exception) {
                false
            }
            WebView.setWebContentsDebuggingEnabled(isDebug)

            // A plain WebViewClient keeps link navigation inside this view and replaces any client
            // set earlier.
            view.setWebViewClient(WebViewClient())

            view.settings.apply {
                this.setLoadWithOverviewMode(true)
                this.setUseWideViewPort(true)
                this.setAllowFileAccess(false)
                this.setAllowContentAccess(false)

                // The file-URL access flags are only set below API 30.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    this.setAllowFileAccessFromFileURLs(false)
                    this.setAllowUniversalAccessFromFileURLs(false)
                }
                this.setDomStorageEnabled(true)
                this.setLoadWithOverviewMode(true)
                this.setJavaScriptEnabled(true)
                // With multiple windows supported and scripts allowed to open windows, a page
                // opening a window asks the host for a new window instead of navigating in place.
                this.setJavaScriptCanOpenWindowsAutomatically(true)
                this.setSupportMultipleWindows(true)

                // userAgentString
                val userAgentString = this.userAgentString
                // The user agent becomes the default one followed by a fixed token and the app's
                // versionName, joined by single spaces.
                this.setUserAgentString(
                    arrayOf(
                        userAgentString,
                        "bitbankapp",
                        context.applicationContext.packageManager.getPackageInfo(
                            context.applicationContext.packageName, 0
                        ).versionName
                    ).joinToString(" ")
                )
            }
        }

        /**
         * From API 23, the active network counts only if its capabilities list Wi-Fi, cellular or
         * Ethernet transport, and a missing network or missing capabilities give false; below 23
         * the deprecated NetworkInfo connection flag decides.
         */
        @JvmStatic
        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val networkInfo =
                    connectivityManager.activeNetwork ?: return false
                val actualNetwork = connectivityManager.getNetworkCapabilities(networkInfo)
                    ?: return false
                return actualNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        actualNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        actualNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } else {
                // Android 6.0未満ではactiveNetworkInfoで判定
                val activeNetwork = connectivityManager.activeNetworkInfo ?: return false
                @Suppress("DEPRECATION")
                return activeNetwork.isConnected
            }
        }

        /**
         * Each call registers a new callback, so calling it twice for one view doubles the posted
         * work. Callbacks arrive off the main thread, so both are posted to the WebView's thread:
         * an available network posts a WebViewReloader and a lost one posts a
         * NetworkErrorRunnable.
         */
        fun observeNetwork(context: Context, webView: WebView) {
            // ネットワーク状態のコールバック
            val networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    webView.post(WebViewReloader(webView, 3))
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    webView.post(NetworkErrorRunnable(0, webView))
                }
            }
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // The listed transports are alternatives, so a network with either one matches.
            val networkRequest =
                NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build()
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
            // The callback ends with its screen, so a destroyed screen is not kept or reloaded.
            (context as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) connectivityManager.unregisterNetworkCallback(networkCallback)
            })
        }
    }
}
