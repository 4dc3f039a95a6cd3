/*
 * WebChromeClient for SubActivity's WebView. It opens the system document picker for file inputs
 * and shows a progress bar while pages load. It also hands new windows to WebViewHelper and reads
 * console messages only in debuggable builds.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.webview.WebViewHelper;
import cc.symero.symero.GlobalApplication;
import cc.symero.symero.component.activity.SubActivity;

public final class SubWebChromeClient extends WebChromeClient {
    public final SubActivity activity;

    public SubWebChromeClient(SubActivity subActivity) {
        this.activity = subActivity;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The older chooser callback, if any, is answered with null before the new one is stored
        // in SubActivity.filePathCallback.
        ValueCallback<Uri[]> valueCallback2 = this.activity.filePathCallback;
        if (valueCallback2 != null) {
            valueCallback2.onReceiveValue(null);
        }
        this.activity.filePathCallback = valueCallback;
        GlobalApplication.Companion.getClass();
        // skipNextLock is called through the static GlobalApplication.sessionManager before
        // leaving for the picker.
        GlobalApplication.sessionManager.skipNextLock();
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        // The picked document comes back to SubActivity's onActivityResult under request code
        // 65535.
        this.activity.startActivityForResult(intent, 65535);
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onCreateWindow(WebView webView, boolean z, boolean z2, Message message) {
        return WebViewHelper.handleNewWindow(this.activity, webView, message);
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Context applicationContext = this.activity.getApplicationContext();
        boolean z = false;
        try {
            z = (applicationContext.getApplicationInfo().flags & 2) != 0;
        } catch (Exception unused) {
        }
        if (z) {
            consoleMessage.message();
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView webView, int i) {
        // Visibility 8 is GONE and 0 is VISIBLE. Example: progress 40 shows a hidden bar and sets
        // it to 40, and progress 100 hides it.
        if (i == 100) {
            SubActivity.getProgressBar(this.activity).setVisibility(8);
        } else {
            if (8 == SubActivity.getProgressBar(this.activity).getVisibility()) {
                SubActivity.getProgressBar(this.activity).setVisibility(0);
            }
            SubActivity.getProgressBar(this.activity).setProgress(i);
        }
        super.onProgressChanged(webView, i);
    }
}
