/*
 * Base activity for screens built around a WebView. It tints the status bar, ties the app lock to
 * pause and login state, tells the page about resume and stop through JavaScript hooks, and turns
 * activity results into file saves, file-chooser answers and background downloads. Subclasses must
 * assign webView before onResume runs, because requireWebView reads the lateinit field and throws
 * if it is unset. Data for the save and download results travels through
 * GlobalApplication.preferences.pendingFileBytes, which each of those branches reads once and
 * clears.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.bridge.WebAppBridge
import cc.symero.symero.GlobalApplication
import cc.symero.symero.R
import cc.symero.symero.component.managers.FileDownloadWorker
import com.esafirm.imagepicker.features.ImagePicker
import java.io.File
import permission.PermissionRequester
import com.readystatesoftware.systembartint.SystemBarTintManager
import io.reactivex.disposables.CompositeDisposable

abstract class BaseWebActivity : LockGuardedActivity() {
    val permissionRequester by lazy { PermissionRequester(this) }
    @JvmField
    var webCleanup: CompositeDisposable? = null
    lateinit var webView: WebView
    /**
     * One-shot flag: when set, the next onPause requests a lock on resume and then clears it.
     */
    var lockOnPause: Boolean = false
    /**
     * Held from the WebView file chooser until the result branch below answers it. It is nulled
     * after each answer so the same callback is not answered twice.
     */
    @JvmField
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    val globalApp get() = application as GlobalApplication
    lateinit var tintManager: SystemBarTintManager

    interface IntentResultHandler {
        fun handleResult(data: Intent?, resultCode: Int)
    }

    /**
     * Final so subclasses cannot replace the dispatch. Each request code picks one branch, and
     * unknown codes are ignored.
     */
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            GlobalApplication.REQUEST_CODE_CALLBACK -> {
                // Forwards the result to the app-wide pendingCallback, if one is set.
                val handler = globalApp.pendingCallback
                handler?.handleResult(data, resultCode)
            }

            65534 -> {
                // With no destination URI the branch returns early and leaves the pending bytes in
                // place. The same holds for a non-OK result.
                val uri = data?.data ?: return

                if (resultCode == Activity.RESULT_OK) {
                    // The bytes are copied and the shared field is cleared before writing, so one
                    // save consumes them.
                    val fileBytes = GlobalApplication.preferences.pendingFileBytes?.copyOf()

                    GlobalApplication.preferences.pendingFileBytes = null

                    if (fileBytes != null) {
                        val outputStream = contentResolver.openOutputStream(uri)
                        outputStream?.use { it.write(fileBytes) }
                        val successMessageId = R.string.file_save_complete_message
                        Toast.makeText(applicationContext, getString(successMessageId), Toast.LENGTH_LONG).show()
                    } else {
                        val failedMessageId = R.string.file_save_failed_message
                        Toast.makeText(applicationContext, getString(failedMessageId), Toast.LENGTH_LONG).show()
                    }
                }
            }

            65535 -> {
                val filePathCallback = filePathCallback ?: return

                // A single picked URI wins; otherwise ImagePicker's images are turned into file
                // URIs. A cancel or missing data answers null, which the WebView chooser needs to
                // end the request.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val singleUrl = data.data
                    val results = mutableListOf<Uri>()

                    if (singleUrl != null) {
                        results.add(singleUrl)
                    } else {
                        val images = ImagePicker.getImages(data)

                        images?.forEach {
                            results.add(Uri.fromFile(File(it.path)))
                        }
                    }

                    val resultArray = results.toTypedArray()
                    this.filePathCallback?.onReceiveValue(resultArray)
                    this.filePathCallback = null
                } else {
                    filePathCallback.onReceiveValue(null)
                    this.filePathCallback = null
                }
            }

            65533 -> {
                val uri = data?.data ?: return

                if (resultCode == Activity.RESULT_OK) {
                    // The pending bytes hold the download URL as UTF-8. The work request gets that
                    // URL and the chosen destination URI, and nothing is enqueued when no bytes
                    // were stored.
                    val urlBytes = GlobalApplication.preferences.pendingFileBytes?.copyOf()

                    GlobalApplication.preferences.pendingFileBytes = null

                    val url = urlBytes?.let { String(it, Charsets.UTF_8) }

                    val workRequest = url?.let {
                        OneTimeWorkRequestBuilder<FileDownloadWorker>()
                            .setInputData(
                                workDataOf(
                                    "download_url" to it,
                                    "download_to_save_file_uri" to uri.toString()
                                )
                            )
                            .build()
                    }

                    if (workRequest != null) {
                        WorkManager.getInstance(applicationContext).enqueue(workRequest)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        tintManager = SystemBarTintManager(this)
        tintManager.let {
            // Context.getColor(int) exists only from API 23 (M), so older devices go through
            // ContextCompat.
            val color = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getColor(R.color.colorMain)
            } else {
                ContextCompat.getColor(baseContext, R.color.colorMain)
            }

            it.setStatusBarTintColor(color)
        }

        tintManager.setStatusBarTintEnabled(true)
    }

    final override fun onPause() {
        super.onPause()
        // The lockOnPause request is consumed here, while login states 1 and 3 request a lock on
        // every pause.
        if (lockOnPause) {
            GlobalApplication.sessionManager.requestLockOnResume()
            lockOnPause = false
        }

        val sessionManager = GlobalApplication.sessionManager
        if (sessionManager.lockPrefs.loginState == 1 || sessionManager.lockPrefs.loginState == 3) {
            sessionManager.requestLockOnResume()
        }
    }

    final override fun onResume() {
        super.onResume()

        requireWebView().let {
            // Posted so the reload runs from the view's message queue after resume returns.
            it.post(WebViewReloader(it, 3))
        }

        // Calls the page's __androidOnResume handler if it exists.
        WebAppBridge.JsEvaluator.evaluate(requireWebView(), "try { " +
                " window['__androidOnResume'] && window['__androidOnResume']();" +
                "} catch (e) { " +
                " console.warn('Error in window[\"__androidOnResume\"]');" +
                "}")
    }

    fun requireWebView(): WebView = webView

    override fun onDestroy() {
        super.onDestroy()

        // Disposes the subscriptions added to webCleanup; a null container means there is nothing
        // to dispose.
        webCleanup?.dispose()
    }

    final override fun onStop() {
        super.onStop()

        // Calls the page's __androidOnStop handler if it exists.
        WebAppBridge.JsEvaluator.evaluate(requireWebView(), "try { " +
                " window['__androidOnStop'] && window['__androidOnStop']();" +
                "} catch (e) { " +
                " console.warn('Error in window[\"__androidOnStop\"]');" +
                "}")
    }
}
