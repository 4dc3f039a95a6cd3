/*
 * WebChromeClient for MainActivity's WebView. It hands new windows to WebViewHelper and reads
 * console messages only in debuggable builds. It injects two localStorage flags once loading
 * passes 50 percent. File choosers go through a camera and storage permission request whose
 * subscription lives in MainActivity.webCleanup.
 */
package app.ui;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.bridge.WebAppBridge;
import app.webview.WebViewHelper;
import cc.symero.symero.component.activity.MainActivity;
import permission.PermissionRequester;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

public final class MainWebChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public MainWebChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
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
            // Bit 2 of ApplicationInfo.flags is FLAG_DEBUGGABLE; any exception leaves z false.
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
        MainActivity mainActivity = this.activity;
        // webLoading makes the injection run once: progress 60 injects and sets the flag, and a
        // later 80 skips it.
        if (!mainActivity.webLoading && i > 50) {
            mainActivity.webLoading = true;
            WebAppBridge.JsEvaluator.evaluate(webView, "\n            try {\n                window.localStorage.setItem('__android-application', 'true')\n                window.localStorage.setItem('__android-enable-screen-lock', 'true')\n            } catch(e) {}\n            ");
        }
        MainActivity mainActivity2 = this.activity;
        // Only the splashVisible flag is cleared here after progress passes 75; no view is
        // changed.
        if (mainActivity2.splashVisible && i > 75) {
            mainActivity2.splashVisible = false;
        }
        super.onProgressChanged(webView, i);
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        ValueCallback<Uri[]> valueCallback2 = this.activity.filePathCallback;
        // A pending chooser callback is answered with null before it is replaced, so each callback
        // receives exactly one value.
        if (valueCallback2 != null) {
            valueCallback2.onReceiveValue(null);
        }
        MainActivity mainActivity = this.activity;
        mainActivity.filePathCallback = valueCallback;
        Observable<Boolean> source = mainActivity.getPermissionRequester().request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // An earlier request that is still waiting for its permission answer ends here, so it
        // cannot open a second picker.
        if (mainActivity.webCleanup != null) {
            mainActivity.webCleanup.dispose();
        }
        mainActivity.webCleanup = new CompositeDisposable();
        // The permission result is delivered to a FilePickerPermissionCallback built for
        // mainActivity.
        Disposable observer = source.subscribe(new FilePickerPermissionCallback(mainActivity));
        CompositeDisposable handleGroup = mainActivity.webCleanup;
        if (handleGroup != null) {
            // Keep the observer in the group, or dispose it at once if the group is already disposed
            handleGroup.add(observer);
        }
        // Returning true tells WebView the chooser is handled and filePathCallback will be
        // answered later.
        return true;
    }
}
