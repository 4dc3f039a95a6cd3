/*
 * WebViewClient for MainActivity. It hides the splash frame with an animation when a page finishes
 * and reinjects the localStorage flags 500 ms after each page starts. It shows WebViewHelper's
 * network error on failures and lets WebViewHelper.handleUrl decide every URL override.
 */
package app.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import app.webview.WebViewHelper;
import cc.symero.symero.R;
import cc.symero.symero.component.activity.MainActivity;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        MainActivity mainActivity = this.activity;
        // Visibility 8 is View.GONE; once the frame is gone, later page finishes skip the
        // animation.
        if (((RelativeLayout) mainActivity.splashFrame.getValue()).getVisibility() != 8) {
            MainActivity mainActivity2 = this.activity;
            Animation loadAnimation = AnimationUtils.loadAnimation(mainActivity2.getApplication(), R.anim.splash);
            ((RelativeLayout) mainActivity2.splashFrame.getValue()).startAnimation(loadAnimation);
            ((RelativeLayout) mainActivity2.splashFrame.getValue()).setVisibility(8);
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
        // new Handler() binds to the calling thread's looper, which is the UI thread for
        // WebViewClient callbacks, so the delayed task runs there.
        Handler handler = new Handler();
        // WebViewTaskRunnable case 0 evaluates the same localStorage script as
        // MainWebChromeClient, but on every page start rather than once.
        handler.postDelayed(new WebViewTaskRunnable(this.activity, webView, 0), 500L);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        // Both onReceivedError overloads show the same network error. The request-based one is the
        // overload called on API 23 and later, and for every failed request, not only the page.
        WebViewHelper.showNetworkError(webView);
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        String uri = webResourceRequest.getUrl().toString();
        // If handleUrl returns true, the WebView does not load the URL itself; false lets it load
        // normally.
        return WebViewHelper.handleUrl(this.activity, uri);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // A failed image or script leaves the page; only the page itself shows the error.
        if (webResourceRequest.isForMainFrame()) {
            WebViewHelper.showNetworkError(webView);
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // The older String overload goes through the same handleUrl as the request-based one.
        return WebViewHelper.handleUrl(this.activity, str);
    }
}
