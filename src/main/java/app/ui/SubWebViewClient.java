package app.ui;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.webview.WebViewHelper;
import cc.symero.symero.component.activity.SubActivity;

/**
 * Same error and URL routing as MainWebViewClient, without the splash handling or localStorage
 * markers.
 */
public final class SubWebViewClient extends WebViewClient {
    public final SubActivity activity;

    public SubWebViewClient(SubActivity subActivity) {
        this.activity = subActivity;
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        WebViewHelper.showNetworkError(webView);
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        String uri = webResourceRequest.getUrl().toString();
        // A true result from handleUrl cancels the load in this WebView. The String overload below
        // takes the same route.
        return WebViewHelper.handleUrl(this.activity, uri);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // This overload is the one called on API 23 and later. It shows the same error as the
        // older overload, for the page itself and not a failed image or script.
        if (webResourceRequest.isForMainFrame()) {
            WebViewHelper.showNetworkError(webView);
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        return WebViewHelper.handleUrl(this.activity, str);
    }
}
