/*
 * Runs one of two jobs chosen by kind. Kinds 0 to 2 hide the MainActivity splash. Any other kind
 * treats the callback as a WebView and looks up a URL saved for its view id in a JSON object read
 * from the session settings. A non-empty URL is loaded, the session manager forgets the view and
 * the view is redrawn; a missing entry or an empty string does nothing. Checked exceptions from
 * the JSON access reach the caller unwrapped.
 */
package app.ui;

import android.view.KeyEvent;
import android.webkit.WebView;

import cc.symero.symero.GlobalApplication;
import cc.symero.symero.component.activity.MainActivity;

import app.lock.SessionManager;
import app.lock.SettingsStore;
import kotlinsupport.KotlinIntrinsics;

import org.json.JSONObject;

public final class WebViewReloader implements Runnable {
    public final int kind;

    /**
     * A MainActivity for kinds 0 to 2 and a WebView otherwise; the cast fails if the pairing is
     * wrong.
     */
    public final KeyEvent.Callback callback;

    public WebViewReloader(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0:
                case 1:
                case 2:
                    MainActivity.hideSplash((MainActivity) this.callback);
                    return;
                default:
                    WebView webView = (WebView) this.callback;
                    KotlinIntrinsics.checkParameter("$webView", webView);
                    GlobalApplication.Companion.getClass();
                    SessionManager sessionManager = GlobalApplication.sessionManager;
                    sessionManager.getClass();
                    SettingsStore settingsStore = sessionManager.lockPrefs;
                    int id = webView.getId();
                    // Keys are view ids written as decimal strings, so id 42 maps to the key "42".
                    JSONObject jsonObj = settingsStore.readWebViewJson();
                    String string;
                    if (jsonObj.has(String.valueOf(id))) {
                        string = jsonObj.getString(String.valueOf(id));
                        KotlinIntrinsics.checkExpression("jsonObj.getString(webViewId.toString())", string);
                    } else {
                        string = "";
                    }
                    if (!(string.length() == 0)) {
                        webView.loadUrl(string);
                        sessionManager.forgetWebView(webView);
                        webView.invalidate();
                        return;
                    }
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from run() without wrapping them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
